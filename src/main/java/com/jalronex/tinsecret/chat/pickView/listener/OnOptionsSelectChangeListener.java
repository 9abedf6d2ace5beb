/*
 * Declares one callback that receives three int indexes, one per wheel.
 */
package com.jalronex.tinsecret.chat.pickView.listener;

/**
 * 监听滑轮变化
 *
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
