/*
 * Declares one dismissal callback that receives a single untyped Object argument.
 */
package com.jalronex.tinsecret.chat.pickView.listener;

/**
 * Describe: 关闭PickerView的接口
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}
