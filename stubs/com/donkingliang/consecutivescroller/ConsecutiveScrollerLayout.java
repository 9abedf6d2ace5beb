// Stand-in for ConsecutiveScroller (com.donkingliang.consecutivescroller, not served by any
// registry here): a vertical layout whose children scroll as one list. A child that can scroll
// by itself (a RecyclerView or WebView, say) takes the scroll while its top is at the top of the
// layout; otherwise the layout moves. The private mScrollToIndex / mScrollToIndexWithOffset /
// mSmoothScrollOffset / stopScroll() are reached by reflection from
// LyfProductDetailConsecutiveScrollerLayout: with an index set, each frame moves
// mSmoothScrollOffset pixels towards that child until its top is mScrollToIndexWithOffset pixels
// below the top of the layout.
package com.donkingliang.consecutivescroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * The library's layout also extends ViewGroup, but it reads its own layout params (a child held at
 * the top as a sticky header, or a child left out of the joint scroll) and takes part in nested
 * scrolling. This stub keeps plain ViewGroup.LayoutParams and does no nested scrolling, so those
 * XML attributes have no effect here.
 */
public class ConsecutiveScrollerLayout extends ViewGroup {

    private int mScrollToIndex = -1;
    private int mScrollToIndexWithOffset;
    private int mSmoothScrollOffset;
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private int mLastFlingY;

    public ConsecutiveScrollerLayout(Context context) {
        this(context, null);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int viewport = Math.max(height - getPaddingTop() - getPaddingBottom(), 0);
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightSpec;
            if (lp.height == LayoutParams.MATCH_PARENT) {
                // A child filling the layout is at most one screen tall and scrolls its own content.
                childHeightSpec = MeasureSpec.makeMeasureSpec(viewport, MeasureSpec.EXACTLY);
            } else if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
            total += child.getMeasuredHeight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = total + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        scrollTo(0, Math.min(getScrollY(), getScrollRange()));
    }

    private int getScrollRange() {
        int bottom = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                bottom = child.getBottom();
            }
        }
        return Math.max(0, bottom + getPaddingBottom() - getHeight());
    }

    /** The visible child whose box holds the top edge of the layout. */
    private View getTopChild() {
        int y = getScrollY() + getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.getTop() <= y && child.getBottom() > y) {
                return child;
            }
        }
        return null;
    }

    /** Scrolls by dy pixels (positive shows what is further down), inner children first. */
    private void scrollContent(int dy) {
        int guard = 0;
        while (dy != 0 && guard++ < 64) {
            View top = getTopChild();
            int scrollY = getScrollY();
            int alignedY = top == null ? -1 : top.getTop() - getPaddingTop();
            if (dy > 0) {
                if (top != null && scrollY == alignedY && top.canScrollVertically(1)) {
                    top.scrollBy(0, dy);
                    return;
                }
                // The layout moves until the next child that can scroll reaches the top.
                int limit = getScrollRange();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int childY = child.getTop() - getPaddingTop();
                    if (child.getVisibility() != GONE && childY > scrollY && child.canScrollVertically(1)) {
                        limit = Math.min(limit, childY);
                        break;
                    }
                }
                int step = Math.min(dy, limit - scrollY);
                if (step <= 0) {
                    return;
                }
                scrollTo(0, scrollY + step);
                dy -= step;
            } else {
                if (top != null && scrollY == alignedY && top.canScrollVertically(-1)) {
                    top.scrollBy(0, dy);
                    return;
                }
                int limit = top != null && scrollY > alignedY && top.canScrollVertically(-1) ? alignedY : 0;
                int step = Math.max(dy, limit - scrollY);
                if (step >= 0) {
                    return;
                }
                scrollTo(0, scrollY + step);
                dy -= step;
            }
        }
    }

    private void stopScroll() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (mScrollToIndex != -1) {
            if (mScrollToIndex >= getChildCount() || mSmoothScrollOffset == 0) {
                mScrollToIndex = -1;
                return;
            }
            View target = getChildAt(mScrollToIndex);
            int targetY = Math.max(0, Math.min(target.getTop() - getPaddingTop() - mScrollToIndexWithOffset, getScrollRange()));
            int scrollY = getScrollY();
            int distance = targetY - scrollY;
            if (distance == 0 || (distance > 0) != (mSmoothScrollOffset > 0)) {
                mScrollToIndex = -1;
                return;
            }
            int step = Math.abs(distance) < Math.abs(mSmoothScrollOffset) ? distance : mSmoothScrollOffset;
            scrollTo(0, scrollY + step);
            postInvalidateOnAnimation();
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollContent(y - mLastFlingY);
            mLastFlingY = y;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                mDragging = false;
                stopScroll();
                mScrollToIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = event.getY();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                stopScroll();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    scrollContent((int) (mLastY - event.getY()));
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mLastFlingY = 0;
                        mScroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
