/*
 * Generic holder that pairs a result value of type T with a boolean flag; it is the type
 * CallBack.execute receives.
 */
package com.jalronex.tinsecret.chat.service;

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
