/*
 * Wraps a click listener so that a click arriving within timems milliseconds of the last forwarded
 * click is dropped, and the drop is reported to mIAgain when one is set.
 */
package com.telrilor.library.proxy;

import android.view.View;

/**
 * 防重复点击代理（同 AdapterItemClickProxy，作用于 View）
 */
public class ViewClickProxy implements View.OnClickListener {
    private View.OnClickListener origin;
    /**
     * Debounce window in milliseconds; the one-argument constructor keeps this one-second default.
     */
    private long timems = 1000;
    private AdapterItemClickProxy.IAgain mIAgain;

    public ViewClickProxy(View.OnClickListener origin) {
        this.origin = origin;
    }

    public ViewClickProxy(View.OnClickListener origin, long timems, AdapterItemClickProxy.IAgain mIAgain) {
        this.origin = origin;
        this.mIAgain = mIAgain;
        this.timems = timems;
    }

    /**
     * Time of the last forwarded click; 0 lets the first click through.
     */
    private long lastclick = 0;

    @Override
    public void onClick(View v) {
        // Example: with timems 1000, a click 400 ms after a forwarded one is swallowed, and one
        // 1200 ms after it is forwarded.
        if (System.currentTimeMillis() - lastclick < timems) {
            if (mIAgain != null) mIAgain.onAgain();
            return;
        }
        if (origin != null) {
            origin.onClick(v);
        }
        lastclick = System.currentTimeMillis();
    }
}
