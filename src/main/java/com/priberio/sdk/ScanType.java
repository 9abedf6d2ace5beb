/*
 * Maps the two scan modes to the ints that setScanType compares.
 */
package com.priberio.sdk;

public enum ScanType {
    SCAN_CODE(0), CHECK_CODE(1);

    public int value;

    ScanType(int v) {
        value = v;
    }
}
