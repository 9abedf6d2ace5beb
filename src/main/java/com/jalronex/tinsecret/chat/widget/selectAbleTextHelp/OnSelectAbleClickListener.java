package com.jalronex.tinsecret.chat.widget.selectAbleTextHelp;

/**
 * Menu actions on a selected message text.
 */
public interface OnSelectAbleClickListener {
    void onTransferClickListener();

    void onDeleteClickListener();

    void onReportClickListener();
}
