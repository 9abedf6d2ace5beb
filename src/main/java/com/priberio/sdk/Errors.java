/*
 * Assigns an int value to each of two error kinds.
 */
package com.priberio.sdk;

public enum Errors {
    priberio_key_error(0), location_error(1);
    public int value;

    Errors(int value) {
        this.value = value;
    }
}
