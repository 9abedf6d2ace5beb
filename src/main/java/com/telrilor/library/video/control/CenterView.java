/*
 * A small vertical panel, built in code, with a label over a horizontal progress bar on a
 * translucent background. The gesture controller fills it while a swipe adjusts a value.
 */
package com.telrilor.library.video.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 手势调节时显示在画面中间的提示：文字（如进度、亮度、音量）与进度条
 */
public class CenterView extends LinearLayout {

    private final TextView mTextView;
    private final ProgressBar mProgressBar;

    public CenterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Black at alpha 0x80, about half opacity.
        setBackground(new ColorDrawable(0x80000000));
        // Sizes are given in dp and converted with the display density, so 12 dp is 36 px at
        // density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Max 100, so setProPercent takes a percentage directly.
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams((int) (100 * context.getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT));
    }

    public void setTextView(String text) {
        mTextView.setText(text);
    }

    public void setProPercent(int percent) {
        mProgressBar.setProgress(percent);
    }

    public void setProVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
    }
}
