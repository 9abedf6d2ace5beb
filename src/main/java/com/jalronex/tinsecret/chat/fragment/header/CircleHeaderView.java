package com.jalronex.tinsecret.chat.fragment.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.powerRefresh.HeaderListener;

/**
 * Pull-down header of PowerRefreshLayout: a spinner and a line of state text.
 */
public class CircleHeaderView extends LinearLayout implements HeaderListener {

    private final ProgressBar progressBar;
    private final TextView textView;
    private final int refreshHeight;

    public CircleHeaderView(Context context) {
        this(context, null);
    }

    public CircleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        refreshHeight = (int) (getResources().getDisplayMetrics().density * 50);
        setMinimumHeight(refreshHeight);
        progressBar = new ProgressBar(context);
        int size = (int) (getResources().getDisplayMetrics().density * 20);
        addView(progressBar, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setPadding(size / 2, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressBar.setVisibility(GONE);
        textView.setText(R.string.str_refresh_pull);
    }

    @Override
    public void onRefreshReady(int thisH, int contentH) {
        textView.setText(R.string.str_refresh_release);
    }

    @Override
    public void onRefreshing(int thisH, int contentH) {
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.str_refreshing);
    }

    @Override
    public void onRefreshBefore(int thisH, int contentH) {
        textView.setText(R.string.str_refresh_pull);
    }

    @Override
    public void onRefreshAfter(int thisH, int contentH) {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onRefreshComplete(int thisH, int contentH, boolean isSuccess) {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.str_refresh_pull);
    }

    @Override
    public void onRefreshCancel(int thisH, int contentH) {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.str_refresh_pull);
    }

    @Override
    public int getRefreshHeight() {
        return refreshHeight;
    }
}
