package com.jalronex.tinsecret.chat.service;

/**
 * Task回调
 *
 */
public interface CallBack {


    /**
     * Task回调执行的方法
     */
    void execute(MessageResult result);
}
