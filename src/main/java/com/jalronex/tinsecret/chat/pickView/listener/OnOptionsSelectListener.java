/*
 * Declares one selection callback receiving three int indexes plus a View.
 */
package com.jalronex.tinsecret.chat.pickView.listener;

import android.view.View;

/**
 * 选择监听
 *
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
}
