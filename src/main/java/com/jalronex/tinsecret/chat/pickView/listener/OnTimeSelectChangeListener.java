/*
 * Declares one callback that receives the currently selected Date while scrolling.
 */
package com.jalronex.tinsecret.chat.pickView.listener;

import java.util.Date;

/**
 * 滑动实时监听
 */

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
