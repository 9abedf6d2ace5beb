/*
 * Maps the two code kinds to the ints that setCodeType compares.
 */
package com.priberio.sdk;

public enum CodeType {
    PRIBERIO_CODE(0), QR_CODE(1);

    public int value;

    CodeType(int v) {
        value = v;
    }
}
