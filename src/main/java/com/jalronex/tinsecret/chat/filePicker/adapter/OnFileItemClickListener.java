/*
 * Callback interface that reports the position of a clicked file item.
 */
package com.jalronex.tinsecret.chat.filePicker.adapter;

public interface OnFileItemClickListener {
    void click(int position);
}
