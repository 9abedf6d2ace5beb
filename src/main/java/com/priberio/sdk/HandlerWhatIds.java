/*
 * Declares an empty class with no members.
 */
package com.priberio.sdk;

public class HandlerWhatIds {
}
