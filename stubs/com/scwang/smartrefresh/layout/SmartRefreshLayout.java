// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): a layout around one
// content view. Pulling the content down past the header's height and letting go starts a
// refresh (OnRefreshListener.onRefresh); pulling it up past the footer's height starts a load
// (OnLoadMoreListener.onLoadMore). finishRefresh / finishLoadMore slide the header or footer back.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    private View mContentView;
    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private RefreshState mState = RefreshState.None;
    /** Current offset of the content: positive while the header shows, negative for the footer. */
    private int mSpinner;
    private ValueAnimator mSpinnerAnimator;
    private final int mTouchSlop;
    private float mTouchY;
    private float mDragStartY;
    private boolean mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    /**
     * Only a header or footer set through setRefreshHeader or setRefreshFooter counts as internal
     * in this stub. A RefreshHeader or RefreshFooter view placed inside the layout in XML is not
     * picked up as one, unlike the library, which does. Such a view becomes the content instead.
     */
    private void findContent() {
        if (mContentView != null && mContentView.getParent() == this) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isInternal(child)) {
                mContentView = child;
                return;
            }
        }
    }

    private boolean isInternal(View child) {
        return (mRefreshHeader != null && child == mRefreshHeader.getView())
                || (mRefreshFooter != null && child == mRefreshFooter.getView());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findContent();
        // If no header is set, this stub adds a ClassicsHeader, unlike the library, whose default
        // header (when no global creator is set) is a BezierRadarHeader. The default
        // BallPulseFooter below is the same as the library's.
        if (mRefreshHeader == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        if (mRefreshFooter == null) {
            setRefreshFooter(new BallPulseFooter(getContext()));
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mRefreshFooter != null) {
            removeView(mRefreshFooter.getView());
        }
        mRefreshFooter = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // This stub finishes with no delay. The library's no-argument finishRefresh() instead
        // waits, so that the header stays open for a short minimum time after it opened.
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Refreshing || mState == RefreshState.RefreshReleased) {
                    setState(RefreshState.RefreshFinish);
                    int stay = mRefreshHeader == null ? 0 : mRefreshHeader.onFinish(SmartRefreshLayout.this, success);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateSpinner(0, RefreshState.None);
                        }
                    }, Math.max(stay, 0));
                }
            }
        }, Math.max(delayed, 0));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // This stub finishes with no delay. The library's no-argument finishLoadMore() instead
        // keeps the footer open for a short minimum time.
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Loading || mState == RefreshState.LoadReleased) {
                    setState(RefreshState.LoadFinish);
                    int stay = mRefreshFooter == null ? 0 : mRefreshFooter.onFinish(SmartRefreshLayout.this, true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateSpinner(0, RefreshState.None);
                        }
                    }, Math.max(stay, 0));
                }
            }
        }, Math.max(delayed, 0));
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isInternal(child)) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(width - horizontalPadding, 0), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height));
                contentHeight = child.getMeasuredHeight();
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = contentHeight + verticalPadding;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            if (mRefreshHeader != null && child == mRefreshHeader.getView()) {
                child.layout(left, top - childHeight, left + child.getMeasuredWidth(), top);
            } else if (mRefreshFooter != null && child == mRefreshFooter.getView()) {
                child.layout(left, bottom, left + child.getMeasuredWidth(), bottom + childHeight);
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + childHeight);
            }
        }
        moveSpinner(mSpinner, false);
    }

    private int headerHeight() {
        return mRefreshHeader == null ? 0 : mRefreshHeader.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return mRefreshFooter == null ? 0 : mRefreshFooter.getView().getMeasuredHeight();
    }

    /**
     * This stub starts a drag only from plain touch events and canScrollVertically on the content.
     * The library also takes drags through nested scrolling, which this stub does not support.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        findContent();
        if (!isEnabled() || mContentView == null || isBusy()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(event.getY());
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    private void checkStartDrag(float y) {
        float dy = y - mTouchY;
        if (dy > mTouchSlop && mEnableRefresh && !mContentView.canScrollVertically(-1)) {
            startDrag(y);
        } else if (dy < -mTouchSlop && mEnableLoadMore && !mContentView.canScrollVertically(1)) {
            startDrag(y);
        }
    }

    private void startDrag(float y) {
        mDragging = true;
        mDragStartY = y - mSpinner / DRAG_RATE;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private boolean isBusy() {
        return mState == RefreshState.Refreshing || mState == RefreshState.RefreshReleased
                || mState == RefreshState.RefreshFinish || mState == RefreshState.Loading
                || mState == RefreshState.LoadReleased || mState == RefreshState.LoadFinish;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            // Reached when the content did not take the touch (an empty list, for one): the drag
            // is then detected here instead of in onInterceptTouchEvent.
            if (!isEnabled() || mContentView == null || isBusy()) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mTouchY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                checkStartDrag(event.getY());
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int spinner = (int) ((event.getY() - mDragStartY) * DRAG_RATE);
                if (spinner > 0 && !mEnableRefresh) {
                    spinner = 0;
                } else if (spinner < 0 && !mEnableLoadMore) {
                    spinner = 0;
                }
                onDrag(spinner);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                onRelease();
                return true;
            default:
                return true;
        }
    }

    private void onDrag(int spinner) {
        int header = headerHeight();
        int footer = footerHeight();
        if (spinner > 0) {
            spinner = Math.min(spinner, (int) (header * MAX_DRAG_RATE));
            setState(spinner >= header && header > 0 ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (spinner < 0) {
            spinner = Math.max(spinner, -(int) (footer * MAX_DRAG_RATE));
            setState(-spinner >= footer && footer > 0 ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        } else {
            setState(RefreshState.None);
        }
        moveSpinner(spinner, true);
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            int header = headerHeight();
            if (mRefreshHeader != null) {
                mRefreshHeader.onReleased(this, header, (int) (header * MAX_DRAG_RATE));
            }
            animateSpinner(header, RefreshState.Refreshing);
        } else if (mState == RefreshState.ReleaseToLoad) {
            setState(RefreshState.LoadReleased);
            int footer = footerHeight();
            if (mRefreshFooter != null) {
                mRefreshFooter.onReleased(this, footer, (int) (footer * MAX_DRAG_RATE));
            }
            animateSpinner(-footer, RefreshState.Loading);
        } else {
            animateSpinner(0, RefreshState.None);
        }
    }

    private void animateSpinner(int target, final RefreshState endState) {
        if (mSpinnerAnimator != null) {
            mSpinnerAnimator.cancel();
        }
        mSpinnerAnimator = ValueAnimator.ofInt(mSpinner, target);
        mSpinnerAnimator.setDuration(250);
        mSpinnerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((int) animation.getAnimatedValue(), false);
            }
        });
        mSpinnerAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    mSpinnerAnimator = null;
                    onSpinnerSettled(endState);
                }
            }
        });
        mSpinnerAnimator.start();
    }

    private void onSpinnerSettled(RefreshState endState) {
        setState(endState);
        if (endState == RefreshState.Refreshing) {
            int header = headerHeight();
            if (mRefreshHeader != null) {
                mRefreshHeader.onStartAnimator(this, header, (int) (header * MAX_DRAG_RATE));
            }
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(this);
            }
        } else if (endState == RefreshState.Loading) {
            int footer = footerHeight();
            if (mRefreshFooter != null) {
                mRefreshFooter.onStartAnimator(this, footer, (int) (footer * MAX_DRAG_RATE));
            }
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onLoadMore(this);
            }
        }
    }

    private void moveSpinner(int spinner, boolean isDragging) {
        mSpinner = spinner;
        if (mContentView != null) {
            mContentView.setTranslationY(spinner);
        }
        if (mRefreshHeader != null) {
            int height = headerHeight();
            int offset = Math.max(spinner, 0);
            place(mRefreshHeader, offset, height, true);
            mRefreshHeader.onMoving(isDragging, height == 0 ? 0 : offset * 1f / height, offset, height, (int) (height * MAX_DRAG_RATE));
        }
        if (mRefreshFooter != null) {
            int height = footerHeight();
            int offset = Math.max(-spinner, 0);
            place(mRefreshFooter, offset, height, false);
            mRefreshFooter.onMoving(isDragging, height == 0 ? 0 : offset * 1f / height, offset, height, (int) (height * MAX_DRAG_RATE));
        }
    }

    /** Translate style follows the content; Scale style grows from the edge it sits on. */
    private void place(RefreshInternal internal, int offset, int height, boolean top) {
        View view = internal.getView();
        if (internal.getSpinnerStyle() == SpinnerStyle.Scale && height > 0) {
            float scale = Math.min(1f, offset * 1f / height);
            view.setPivotY(top ? height : 0);
            view.setScaleY(scale);
            view.setTranslationY(top ? Math.min(offset, height) : -Math.min(offset, height));
        } else {
            view.setTranslationY(top ? offset : -offset);
        }
    }

    private void setState(RefreshState state) {
        if (mState == state) {
            return;
        }
        RefreshState oldState = mState;
        mState = state;
        if (mRefreshHeader != null && !isLoadState(state) && !isLoadState(oldState)) {
            mRefreshHeader.onStateChanged(this, oldState, state);
        }
        if (mRefreshFooter != null && !isRefreshState(state) && !isRefreshState(oldState)) {
            mRefreshFooter.onStateChanged(this, oldState, state);
        }
    }

    private static boolean isLoadState(RefreshState state) {
        return state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad
                || state == RefreshState.LoadReleased || state == RefreshState.Loading
                || state == RefreshState.LoadFinish;
    }

    private static boolean isRefreshState(RefreshState state) {
        return state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh
                || state == RefreshState.RefreshReleased || state == RefreshState.Refreshing
                || state == RefreshState.RefreshFinish;
    }
}
