/*
 * Four task priority levels, declared in ordinal order from LOW up to Immediately.
 */
package com.telrilor.library.commons.dot.task;

public enum Priority {
    LOW, DEFAULT, HIGH, Immediately
}
