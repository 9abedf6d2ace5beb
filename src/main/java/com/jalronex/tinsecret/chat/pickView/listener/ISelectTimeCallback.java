/*
 * Declares one no-argument callback, onTimeSelectChanged, that implementers supply to be notified.
 */
package com.jalronex.tinsecret.chat.pickView.listener;

/**
 * 时间选择中转站接口
 *
 */
public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
