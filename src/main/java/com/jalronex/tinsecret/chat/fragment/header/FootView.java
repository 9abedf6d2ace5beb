package com.jalronex.tinsecret.chat.fragment.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.powerRefresh.FooterListener;

/**
 * Load-more footer of PowerRefreshLayout: a spinner and a line of state text.
 */
public class FootView extends LinearLayout implements FooterListener {

    private final ProgressBar progressBar;
    private final TextView textView;

    public FootView(Context context) {
        this(context, null);
    }

    public FootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (getResources().getDisplayMetrics().density * 50));
        progressBar = new ProgressBar(context);
        int size = (int) (getResources().getDisplayMetrics().density * 20);
        addView(progressBar, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setPadding(size / 2, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressBar.setVisibility(GONE);
        textView.setText(R.string.str_load_more_pull);
    }

    @Override
    public void onLoadReady(int dy) {
        textView.setText(R.string.str_load_more_release);
    }

    @Override
    public void onLoading(int dy) {
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.str_loading);
    }

    @Override
    public void onLoadBefore(int currentDy) {
        textView.setText(R.string.str_load_more_pull);
    }

    @Override
    public void onLoadAfter(int currentDy) {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onLoadComplete(int currentDy, boolean isSuccess) {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.str_load_more_pull);
    }

    @Override
    public void onLoadCancel(int currentDy) {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.str_load_more_pull);
    }
}
