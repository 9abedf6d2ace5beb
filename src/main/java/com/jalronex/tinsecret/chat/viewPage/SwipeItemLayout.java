/*
 * Keeps one offset, between 0 and the summed width of the menu children, and lays every child in a
 * row shifted left by it. The offset is therefore how far the menu has slid into view; open(),
 * close() and setOffset clamp it, store it and request a new layout. OnSwipeItemTouchListener
 * finds the row under a touch, intercepts clearly horizontal drags and feeds the finger's travel
 * into setOffset. On release it snaps the row open or closed, and it remembers the one open row so
 * that the next touch elsewhere closes it.
 */
package com.jalronex.tinsecret.chat.viewPage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List row that slides left to show the menu behind it. The first child is the row content
 * (full width); the other children are the menu, laid out to its right. Rows in a RecyclerView
 * are driven by OnSwipeItemTouchListener.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * How far the row is slid left, in px: 0 when closed, menuWidth() when fully open.
     */
    private int scrollOffset;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int menuWidth() {
        // Uses measured widths, so the result is only meaningful after a measure pass.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content gets exactly the row width, and its measured height becomes the row
            // height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            LayoutParams lp = menu.getLayoutParams();
            // A positive fixed width is used as given; otherwise the menu child takes what it
            // needs, up to the row width. Either way its height matches the row.
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a 360 px row with two 80 px menu children at offset 160 puts the content at
        // -160..200 and the menu children at 200..280 and 280..360.
        int left = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    void setOffset(int offset) {
        // Clamped so the row neither slides right nor slides past the menu; the new position shows
        // after the requested layout.
        scrollOffset = Math.max(0, Math.min(menuWidth(), offset));
        requestLayout();
    }

    int getOffset() {
        return scrollOffset;
    }

    public boolean isOpen() {
        // True for a partly slid row as well as a fully open one.
        return scrollOffset > 0;
    }

    public void open() {
        setOffset(menuWidth());
    }

    public void close() {
        setOffset(0);
    }

    /**
     * Drives the rows of a RecyclerView: horizontal drags slide a row, a release settles it open
     * or closed, and touching elsewhere closes the open row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int touchSlop;
        /**
         * The row under the current gesture, or null when the touch is not on a SwipeItemLayout
         * child of the list.
         */
        private SwipeItemLayout touched;
        /**
         * The row last settled open, tracked so that a touch on another row can close it.
         */
        private SwipeItemLayout opened;
        private float downX;
        private float downY;
        private int startOffset;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    // A touch on another row or on empty space closes the open row and intercepts.
                    // The whole gesture is then consumed, so the tap does not reach anything
                    // underneath.
                    if (opened != null && opened != touched) {
                        opened.close();
                        opened = null;
                        return true;
                    }
                    // The drag continues from the row's current offset, so an open row can be
                    // pushed back closed.
                    startOffset = touched == null ? 0 : touched.getOffset();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // Intercepts only past the touch slop and only when the drag is more
                    // horizontal than vertical, which leaves vertical scrolling to the list.
                    if (touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        // Stops ancestors of the list from taking over the horizontal drag.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (touched == null || !dragging) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left raises the offset: from closed, moving 50 px left
                    // gives 50.
                    touched.setOffset(startOffset + (int) (downX - e.getX()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The row settles by the halfway point: with a 160 px menu, an offset of 81
                    // opens it and 80 closes it.
                    if (touched.getOffset() > touched.menuWidth() / 2) {
                        touched.open();
                        opened = touched;
                    } else {
                        touched.close();
                        if (opened == touched) {
                            opened = null;
                        }
                    }
                    dragging = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
