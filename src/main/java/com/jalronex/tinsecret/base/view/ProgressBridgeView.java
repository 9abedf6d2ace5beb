/*
 * Wraps the JsBridge web view and adds a horizontal ProgressBar as a child view, created the same
 * way by every constructor. The screen's page-load callback is expected to feed progressChange,
 * which moves the bar and hides it at 100.
 */
package com.jalronex.tinsecret.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * A BridgeWebView with a thin loading bar along its top edge.
 */
public class ProgressBridgeView extends BridgeWebView {

    private ProgressBar progressBar;

    public ProgressBridgeView(Context context) {
        super(context);
        initProgress(context);
    }

    public ProgressBridgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgress(context);
    }

    public ProgressBridgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProgress(context);
    }

    private void initProgress(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3 dp to pixels, truncating. A density of 2.0 gives 6 px, and 1.5 gives 4.5,
        // which becomes 4.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        progressBar.setMax(100);
        // The ClipDrawable shows, from the start edge, a share of the width matching progress/max.
        // A progress of 40 out of 100 fills 40% of the bar in the solid colour.
        progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(Color.parseColor("#FF4A4A")), Gravity.START, ClipDrawable.HORIZONTAL));
        addView(progressBar);
    }

    /**
     * Shows the loading progress (0-100); the bar hides once the page has loaded.
     */
    public void progressChange(int newProgress) {
        // Any value of 100 or more hides the bar. A later value below 100, as when the next page
        // starts loading, shows it again through the branch below.
        if (newProgress >= 100) {
            progressBar.setVisibility(GONE);
        } else {
            if (progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }
}
