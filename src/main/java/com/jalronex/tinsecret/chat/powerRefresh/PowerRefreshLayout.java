/*
 * Hosts one content view between an optional header above and footer below, and moves all three
 * together by a single vertical offset that onLayout adds to the content's top.
 * onInterceptTouchEvent takes over a drag only while status is DEFAULT and the content cannot
 * scroll further that way. onTouchEvent then turns half the finger distance into offset and
 * reports progress to the header or footer; on release it either starts the action or springs
 * back. A positive offset shows the header and a negative one the footer, and status lets only one
 * action run at a time. A view-tree scroll listener starts load more by itself when the content
 * reaches its bottom.
 */
package com.jalronex.tinsecret.chat.powerRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Layout around one content view that adds pull-down refresh (header) and pull-up / automatic
 * load more (footer). The header and footer are told the state through HeaderListener and
 * FooterListener; the listener gets onRefresh / onLoadMore, and the owner ends them with
 * stopRefresh / stopLoadMore.
 */
public class PowerRefreshLayout extends ViewGroup {

    /**
     * Lets the owner decide whether the content can still scroll up, for content whose
     * canScrollVertically(-1) does not say so; when set it replaces that check in
     * canContentScrollUp, and a true answer keeps a downward drag from being intercepted.
     */
    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(PowerRefreshLayout parent, View child);
    }

    private View header;
    private View footer;
    private View content;
    private OnRefreshListener onRefreshListener;
    private OnChildScrollUpCallback onChildScrollUpCallback;
    private boolean loadEnable = true;
    private boolean refreshEnable = true;
    private boolean autoLoadMore = false;
    /**
     * DEFAULT is the only state in which a pull is intercepted or an action started; startRefresh
     * and startLoadMore leave it, reset returns to it.
     */
    private RefreshStatus status = RefreshStatus.DEFAULT;

    /**
     * Minimum finger travel in pixels before a vertical drag counts as a pull, read once from
     * ViewConfiguration so it is scaled for screen density.
     */
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; both the intercept test and the
     * offset in onTouchEvent measure from it.
     */
    private float downY;
    /**
     * Shift of content, header and footer in pixels: positive reveals that much of the header,
     * negative that much of the footer, zero is the resting layout.
     */
    private int offset;

    /**
     * Fires on a scroll anywhere in the window's view tree, not only in the content, so the check
     * below asks the content again whether it can still scroll down. startLoadMore ignores the
     * call unless status is DEFAULT, loading is enabled and a footer exists, so the many scroll
     * events at the bottom start only one load.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (autoLoadMore && !canContentScrollDown()) {
                startLoadMore();
            }
        }
    };

    public PowerRefreshLayout(Context context) {
        this(context, null);
    }

    public PowerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) {
        this.onChildScrollUpCallback = callback;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * Replacing a header removes the old view first so there is only ever one header child; the
     * bounded type makes the later casts to HeaderListener hold. Its wrap-content height is what
     * onLayout uses to place it just above the content.
     */
    public <T extends View & HeaderListener> void addHeader(T headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Same as addHeader for the footer; the bounded type backs the casts to FooterListener, and
     * its measured height is also the pull-up threshold in onTouchEvent.
     */
    public <T extends View & FooterListener> void addFooter(T footerView) {
        if (footer != null) {
            removeView(footer);
        }
        footer = footerView;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Finds the content lazily as the first child that is neither header nor footer and caches it.
     * The scroll listener is added at that moment, once, since later calls return the cached view.
     * Returns null while no such child exists, and callers check for that.
     */
    private View content() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header && child != footer) {
                    content = child;
                    getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
                    break;
                }
            }
        }
        return content;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only once the content has been found; before that content() does it.
        // Removing first avoids adding the listener twice.
        if (content != null) {
            ViewTreeObserver observer = getViewTreeObserver();
            observer.removeOnScrollChangedListener(scrollChangedListener);
            observer.addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detach so the tree observer keeps no reference to this layout;
        // onAttachedToWindow adds it back.
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    /**
     * True when the content can still scroll toward its top, meaning a downward drag belongs to
     * the content and not to pull-to-refresh; with no content and no callback it is false.
     */
    private boolean canContentScrollUp() {
        View child = content();
        if (onChildScrollUpCallback != null) {
            return onChildScrollUpCallback.canChildScrollUp(this, child);
        }
        return child != null && child.canScrollVertically(-1);
    }

    /**
     * False at the content's bottom or with no content, which is when pull-up and automatic load
     * more are allowed.
     */
    private boolean canContentScrollDown() {
        View child = content();
        return child != null && child.canScrollVertically(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child == footer) {
                // Header and footer get the parent's width spec and an unspecified height, so they
                // keep their natural height however tall this layout is.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                // The content fills the padded area exactly, so header and footer lie fully
                // outside it and stay hidden at offset 0; for example a 1080 x 1920 layout with no
                // padding gives a 1080 x 1920 content.
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = content();
        int left = getPaddingLeft();
        // offset moves everything: at offset 120 the content starts 120 px lower and a 120 px
        // header above it is fully visible.
        int top = getPaddingTop() + offset;
        if (child != null) {
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (header != null) {
            // The header ends where the content begins, so at offset 0 it sits just above the
            // visible area.
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (footer != null) {
            // The footer starts at the content's bottom: with content height H and offset -150,
            // the content ends at H - 150 and a 150 px footer fills the space up to H.
            int bottom = top + (child == null ? 0 : child.getMeasuredHeight());
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Pulls are taken over only at rest; while a refresh or load runs, moves go to the
                // content.
                if (status == RefreshStatus.DEFAULT) {
                    // Downward drag past the slop, refresh enabled, a header present and the
                    // content at its top: intercept so onTouchEvent drives the header.
                    if (dy > touchSlop && refreshEnable && header != null && !canContentScrollUp()) {
                        return true;
                    }
                    // The mirror case upward for the footer, which needs the content to be at its
                    // bottom.
                    if (dy < -touchSlop && loadEnable && footer != null && !canContentScrollDown()) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Halving the finger distance gives resistance: a 300 px drag down gives offset
                // 150. Distance counts from downY, so the slop already travelled is included.
                offset = (int) ((event.getY() - downY) / 2);
                if (offset > 0 && header != null) {
                    ((HeaderListener) header).onRefreshBefore(offset, getHeight());
                    // Once the header reaches its refresh height, each further move also reports
                    // ready; a release in that state starts the refresh.
                    if (offset >= ((HeaderListener) header).getRefreshHeight()) {
                        ((HeaderListener) header).onRefreshReady(offset, getHeight());
                    }
                } else if (offset < 0 && footer != null) {
                    ((FooterListener) footer).onLoadBefore(-offset);
                    // The footer's threshold is its own measured height rather than a value from
                    // the listener.
                    if (-offset >= footer.getMeasuredHeight()) {
                        ((FooterListener) footer).onLoadReady(-offset);
                    }
                }
                // The relayout applies the new offset; returning true keeps the rest of the
                // gesture coming here.
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The move thresholds decide again on release: with refresh height 100, offset 130
                // starts a refresh while offset 60 cancels and springs back to 0.
                if (offset > 0 && header != null) {
                    if (offset >= ((HeaderListener) header).getRefreshHeight()) {
                        startRefresh();
                    } else {
                        ((HeaderListener) header).onRefreshCancel(offset, getHeight());
                        reset();
                    }
                } else if (offset < 0 && footer != null) {
                    if (-offset >= footer.getMeasuredHeight()) {
                        startLoadMore();
                    } else {
                        ((FooterListener) footer).onLoadCancel(-offset);
                        reset();
                    }
                } else {
                    // Offset 0, or no view for that direction: just return to rest.
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Back to rest with no shift and DEFAULT status, so new pulls and automatic load more are
     * allowed again.
     */
    private void reset() {
        offset = 0;
        status = RefreshStatus.DEFAULT;
        requestLayout();
    }

    private void startRefresh() {
        // A second start while any action runs is ignored, so onRefresh is sent once per refresh.
        if (status != RefreshStatus.DEFAULT) {
            return;
        }
        status = RefreshStatus.REFRESH_DOING;
        // Holds the header at its full measured height while refreshing, however far it was
        // pulled.
        offset = header.getMeasuredHeight();
        ((HeaderListener) header).onRefreshing(offset, getHeight());
        requestLayout();
        // The listener runs after status is REFRESH_DOING and the header is told, so stopRefresh
        // may be called from within it.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // These checks matter here because the scroll listener calls this without the tests the
        // touch path makes.
        if (status != RefreshStatus.DEFAULT || !loadEnable || footer == null) {
            return;
        }
        status = RefreshStatus.LOAD_DOING;
        // An offset of minus the footer's height keeps the whole footer shown while loading.
        offset = -footer.getMeasuredHeight();
        ((FooterListener) footer).onLoading(-offset);
        requestLayout();
        if (onRefreshListener != null) {
            onRefreshListener.onLoadMore();
        }
    }

    /**
     * Tells the header complete then after with the current offset, then resets; it resets even
     * when no refresh is running.
     */
    public void stopRefresh(boolean isSuccess) {
        if (header != null) {
            ((HeaderListener) header).onRefreshComplete(offset, getHeight(), isSuccess);
            ((HeaderListener) header).onRefreshAfter(offset, getHeight());
        }
        reset();
    }

    /**
     * Same ending for a load; the footer gets the positive distance -offset.
     */
    public void stopLoadMore(boolean isSuccess) {
        if (footer != null) {
            ((FooterListener) footer).onLoadComplete(-offset, isSuccess);
            ((FooterListener) footer).onLoadAfter(-offset);
        }
        reset();
    }
}
