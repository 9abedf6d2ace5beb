package com.jalronex.tinsecret.chat.sdk.factory;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Builds and shows popup menus.
 */
public class PopupWindowFactory {

    /**
     * Shows contentView in a focusable popup at gravity/offsets over parentView and returns it.
     */
    public static PopupWindow getPopupWindowAtLocation(View contentView, View parentView, int gravity, int x, int y) {
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parentView, gravity, x, y);
        return popupWindow;
    }
}
