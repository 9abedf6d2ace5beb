/*
 * Builds the horizontal bar of a popup menu in code: one centred white TextView per title, in list
 * order, on a translucent dark rounded background. Each item's click goes to the listener with the
 * item view and its index in titles, which PopupView passes on to its caller.
 */
package com.jalronex.tinsecret.chat.menupopupview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of menu entries shown by PopupView (dark rounded bar, white text).
 */
public class PopupLayout extends LinearLayout {

    public interface OnPopupItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public enum PopupLocation {
        TOP, BOTTOM
    }

    public PopupLayout(Context context, List<String> titles, final OnPopupItemClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
        // Sizes are in dp converted to pixels by the screen density; at density 2.0 the radius is
        // 12 px and item padding 24 px across and 16 px up and down.
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(6 * density);
        setBackground(background);
        int padH = (int) (12 * density);
        int padV = (int) (8 * density);
        for (int i = 0; i < titles.size(); i++) {
            // A separate final copy per item, so each click reports its own index rather than the
            // loop counter.
            final int position = i;
            TextView item = new TextView(context);
            item.setText(titles.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padH, padV, padH, padV);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the items do nothing.
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            addView(item);
        }
    }
}
