/*
 * A ScrollView that passes every scroll-position change to one optional listener, after the base
 * class has handled it. A new setScrollListener call replaces the previous listener, and passing
 * null stops the forwarding.
 */
package com.telrilor.library.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class LyfScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public LyfScrollView(Context context) {
        super(context);
    }

    public LyfScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LyfScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets the view itself, then the new and old horizontal and vertical offsets
        // in pixels, in the same order as onScrollChanged.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(LyfScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
