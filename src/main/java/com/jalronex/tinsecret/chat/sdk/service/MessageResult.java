/*
 * Generic holder that pairs a payload of type T with a boolean result flag, and is the type
 * CallBack receives.
 */
package com.jalronex.tinsecret.chat.sdk.service;

public class MessageResult<T> {

    private T res;
    private boolean result;

    public T getRes() {
        return res;
    }

    public void setRes(T res) {
        this.res = res;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
