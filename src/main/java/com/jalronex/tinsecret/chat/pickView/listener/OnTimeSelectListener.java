/*
 * Declares one callback that receives the selected Date together with a View.
 */
package com.jalronex.tinsecret.chat.pickView.listener;

import android.view.View;

import java.util.Date;

/**
 * Describe: 自定义时间选择滑轮监听
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);

}
