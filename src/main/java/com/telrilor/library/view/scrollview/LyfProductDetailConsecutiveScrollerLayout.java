package com.telrilor.library.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.telrilor.library.utils.ReflectionUtil;

/**
 * <pre>
 *     desc : 自定义滑动区域
 * </pre>
 */
public class LyfProductDetailConsecutiveScrollerLayout extends ConsecutiveScrollerLayout {

    public LyfProductDetailConsecutiveScrollerLayout(Context context) {
        super(context);
    }

    public LyfProductDetailConsecutiveScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LyfProductDetailConsecutiveScrollerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts a smooth scroll that stops offset pixels above a direct child's top. A view that is
     * not a direct child gives index -1, and then nothing happens.
     */
    public void smoothScrollToChild(View child, int offset) {
        int position = indexOfChild(child);
        if (position != -1) {
            // These names must match private members of ConsecutiveScrollerLayout; because they
            // are reached by reflection, a rename there is not caught at compile time.
            ReflectionUtil.setFieldValue(this, "mScrollToIndex", position);
            ReflectionUtil.setFieldValue(this, "mScrollToIndexWithOffset", offset);
            ReflectionUtil.invokeMethod(this, "stopScroll", null);

            // If the visible top (scroll plus top padding) is at or past the child's top minus
            // offset, the scroll must go back up, so the step is negative.
            if (getScrollY() + getPaddingTop() >= child.getTop() - offset) {
                ReflectionUtil.setFieldValue(this, "mSmoothScrollOffset", -200);
            } else {
                ReflectionUtil.setFieldValue(this, "mSmoothScrollOffset", 200);
            }

            invalidate();
        }
    }

}
