/*
 * Declares a callback that receives a single int result.
 */
package com.priberio.sdk.callback;

public interface IntegerCallback {
    void onResult(int result);
}
