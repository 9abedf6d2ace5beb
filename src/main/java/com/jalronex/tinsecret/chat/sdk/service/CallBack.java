/*
 * Single-method callback that is handed a MessageResult to act on.
 */
package com.jalronex.tinsecret.chat.sdk.service;

public interface CallBack {
    void execute(MessageResult messageResult);
}
