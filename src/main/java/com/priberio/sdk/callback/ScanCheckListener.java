/*
 * Declares a callback that fireScanCheckListeners calls with a content string.
 */
package com.priberio.sdk.callback;

public interface ScanCheckListener {
    void onCheck(String result);
}
