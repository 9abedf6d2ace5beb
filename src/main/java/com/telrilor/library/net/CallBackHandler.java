/*
 * Callback contract: one method for success, one for failure, untyped payloads.
 */
package com.telrilor.library.net;

public interface CallBackHandler {
    void onSuccess(Object object);
    void onFailure(Object object);
}
