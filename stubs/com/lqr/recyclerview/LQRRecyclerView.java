// Stand-in for the lqr RecyclerView library (com.lqr.recyclerview, not served by any registry
// here): a RecyclerView that lays its rows out with a one-column GridLayoutManager and can jump
// or scroll to a row.
package com.lqr.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LQRRecyclerView extends RecyclerView {

    public LQRRecyclerView(Context context) {
        this(context, null);
    }

    public LQRRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LQRRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
    }

    /** Puts the row at the top of the list at once. */
    public void moveToPosition(int position) {
        if (position < 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    /** Scrolls smoothly until the row is in view. */
    public void smoothMoveToPosition(int position) {
        if (position < 0) {
            return;
        }
        smoothScrollToPosition(position);
    }
}
