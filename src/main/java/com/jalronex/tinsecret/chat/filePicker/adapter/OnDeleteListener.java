/*
 * Callback interface that reports the position of an item to delete.
 */
package com.jalronex.tinsecret.chat.filePicker.adapter;

public interface OnDeleteListener {

    void delete(int position);
}
