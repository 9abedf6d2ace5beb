/*
 * Row that places a full-width content view and a side view by hand and lets ViewDragHelper slide
 * the content horizontally by up to the side view's width, moving the side view along by the same
 * amount. initView must supply both views first; until then the normal LinearLayout layout
 * applies. A release past half the side width settles open, otherwise closed, and computeScroll
 * drives the settle animation. isOpen decides where onLayout puts the views, so a relayout keeps
 * the current state.
 */
package com.telrilor.library.view.cartView;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 侧滑显示操作按钮的列表行：内容视图在前，侧边视图（如删除）在其右侧（从左边缘拖动时在其左侧），
 * 从 mTrackingEdges 指定的边缘拖动内容视图即可露出侧边视图
 */
public class DragLinearLayout extends LinearLayout {

    private ViewDragHelper mDragHelper;
    private View mContentView;
    private View mSideView;
    /**
     * EDGE_RIGHT puts the side view right of the content; any other value is treated as the
     * left-side arrangement.
     */
    private int mTrackingEdges = ViewDragHelper.EDGE_RIGHT;
    private boolean isOpen;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setmTrackingEdges(int trackingEdges) {
        this.mTrackingEdges = trackingEdges;
    }

    /**
     * 放入内容视图与侧边视图
     */
    public void initView(View content, View side) {
        // Clears any earlier pair so the row holds exactly these two children.
        removeAllViews();
        mContentView = content;
        mSideView = side;
        addView(content);
        addView(side);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContentView == null || mSideView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int width = r - l;
        int height = b - t;
        // With width 1080 and a 200-wide side view, open on the right gives content at -200..880
        // and side at 880..1080; closed puts the side at 1080..1280, outside the row.
        int offset = isOpen ? mSideView.getMeasuredWidth() : 0;
        if (mTrackingEdges != ViewDragHelper.EDGE_RIGHT) {
            mContentView.layout(offset, 0, width + offset, height);
            mSideView.layout(offset - mSideView.getMeasuredWidth(), 0, offset, height);
            return;
        }
        mContentView.layout(-offset, 0, width - offset, height);
        mSideView.layout(width - offset, 0, width - offset + mSideView.getMeasuredWidth(), height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures both children; the content is then re-measured to the row's
        // exact size, while the side view keeps its own measured width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContentView != null) {
            // 内容视图占满整行，侧边视图在屏幕外
            mContentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the whole gesture coming, so the drag helper sees the moves and the
        // release.
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs each frame and keeps invalidating until the settle animation ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void close() {
        if (mContentView != null && mDragHelper.smoothSlideViewTo(mContentView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // The flag changes at once, before the slide finishes.
        isOpen = false;
    }

    public boolean isOpen() {
        return isOpen;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mContentView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper start a horizontal drag; with no side view it is 0.
            return mSideView == null ? 0 : mSideView.getMeasuredWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int sideWidth = mSideView == null ? 0 : mSideView.getMeasuredWidth();
            if (mTrackingEdges == ViewDragHelper.EDGE_RIGHT) {
                // The right edge clamps left to [-sideWidth, 0]: with width 200, a left of -250
                // becomes -200; the left edge clamps to [0, sideWidth].
                return Math.max(-sideWidth, Math.min(0, left));
            }
            return Math.max(0, Math.min(sideWidth, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (mSideView != null) {
                // Moves the side view by the same dx so it stays attached to the content's edge.
                mSideView.offsetLeftAndRight(dx);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int sideWidth = mSideView == null ? 0 : mSideView.getMeasuredWidth();
            // Integer half: with width 200 the row opens only when moved more than 100 pixels;
            // release velocity is not used.
            boolean open = Math.abs(releasedChild.getLeft()) > sideWidth / 2;
            int finalLeft = open ? (mTrackingEdges == ViewDragHelper.EDGE_RIGHT ? -sideWidth : sideWidth) : 0;
            isOpen = open;
            if (mDragHelper.settleCapturedViewAt(finalLeft, 0)) {
                ViewCompat.postInvalidateOnAnimation(DragLinearLayout.this);
            }
        }
    }
}
