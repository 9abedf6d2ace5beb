/*
 * Shows a PopupLayout in a focusable PopupWindow anchored to a view. show builds a new layout from
 * the titles and the listener set at that moment, so the listener must be set first. It measures
 * the layout to centre it on the anchor and places it above or below by the location, TOP by
 * default. Item taps only reach the listener; closing is left to dismiss.
 */
package com.jalronex.tinsecret.chat.menupopupview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Long-press menu over a message: the titles in a row above (or below) the pressed view; a tap on
 * an entry reports its position.
 */
public class PopupView {

    private final Context context;
    private final List<String> titles;
    private PopupLayout.OnPopupItemClickListener listener;
    private PopupLayout.PopupLocation location = PopupLayout.PopupLocation.TOP;
    private PopupWindow popupWindow;

    public PopupView(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setOnPopupItemClickListener(PopupLayout.OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void setPopupLocation(PopupLayout.PopupLocation location) {
        this.location = location;
    }

    public void show(View anchor) {
        PopupLayout layout = new PopupLayout(context, titles, listener);
        // Measuring before the window exists gives the sizes the offsets below need.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // Centres the popup on the anchor: an anchor 300 px wide and a popup 200 px wide give xOff
        // 50.
        int xOff = (anchor.getWidth() - layout.getMeasuredWidth()) / 2;
        // showAsDropDown starts below the anchor, so TOP lifts it by both heights: anchor 100 and
        // popup 60 give -160, putting the popup's bottom at the anchor's top.
        int yOff = location == PopupLayout.PopupLocation.TOP
                ? -(anchor.getHeight() + layout.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void dismiss() {
        // Does nothing before show or once the window is closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
