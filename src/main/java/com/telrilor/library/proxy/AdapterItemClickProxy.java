/*
 * Wraps a BaseQuickAdapter item-click listener and drops any click that arrives within a time
 * window after the last forwarded click. The window is 1000 ms unless one is given. A dropped
 * click is reported through IAgain when one is set, and it does not restart the window.
 */
package com.telrilor.library.proxy;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 防重复点击代理
 */
public class AdapterItemClickProxy implements BaseQuickAdapter.OnItemClickListener {
    private BaseQuickAdapter.OnItemClickListener origin;
    private long timems = 1000;
    private IAgain mIAgain;

    public interface IAgain {
        void onAgain();
    }

    public AdapterItemClickProxy(BaseQuickAdapter.OnItemClickListener origin) {
        this.origin = origin;
    }

    public AdapterItemClickProxy(BaseQuickAdapter.OnItemClickListener origin, long timems,IAgain mIAgain) {
        this.origin = origin;
        this.mIAgain=mIAgain;
        this.timems = timems;
    }

    /**
     * Starts at 0, so the first click always passes the check.
     */
    private long lastclick = 0;

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // With 1000 ms and a click forwarded at t=0, a click at t=400 gives 400 < 1000 and is
        // dropped, while a click at t=1000 passes.
        if (System.currentTimeMillis() - lastclick < timems ) {
            if(mIAgain!=null) mIAgain.onAgain();
            return;
        }
        if (origin != null) {
            origin.onItemClick(adapter, view, position);
        }
        // Stamped after the delegate returns, so time spent in the handler also counts toward the
        // window.
        lastclick = System.currentTimeMillis();
    }
}
