/*
 * Shows one digit in a centred TextView that fills the frame and counts it down with a two-stage
 * flip. setClockTime sets the value at once. smoothFlip decrements it, wrapping below zero to the
 * maximum from setMaxClockTime (9 by default). It then turns the text edge-on, swaps in the new
 * value and turns it back. The stored value changes before the animation starts, so
 * getCurrentValue already returns the new digit while the flip is still running.
 */
package com.telrilor.library.view.seckill;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 翻页时钟中的一位数字：smoothFlip 把数字减 1（减到 0 以下时回到 setMaxClockTime 设置的最大值），
 * 并做一次上下翻转的动画
 */
public class FlipClockView extends FrameLayout {

    private final TextView mTimeText;
    private int mCurrentValue;
    /**
     * The value shown after 0 is decremented; for example, with a max of 5, a tens digit goes from
     * 0 to 5.
     */
    private int mMaxValue = 9;

    public FlipClockView(Context context) {
        super(context);
        mTimeText = new TextView(context);
        mTimeText.setGravity(Gravity.CENTER);
        addView(mTimeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClockTime("0");
    }

    public void setClockBackground(Drawable drawable) {
        if (drawable != null) {
            setBackground(drawable);
        }
    }

    /**
     * 文字大小（px）
     */
    public void setClockTextSize(float size) {
        if (size > 0) {
            mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setClockTextColor(int color) {
        mTimeText.setTextColor(color);
    }

    /**
     * 直接显示某个数字，不做动画
     */
    public void setClockTime(String time) {
        // Any text that fails to parse falls back to 0, including null, where trim throws and the
        // catch takes it. For example, " 7 " shows 7 and "a" shows 0.
        try {
            mCurrentValue = Integer.parseInt(time.trim());
        } catch (Exception e) {
            mCurrentValue = 0;
        }
        mTimeText.setText(String.valueOf(mCurrentValue));
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }

    /**
     * 数字从 0 再减时回到的值（个位 9，十位 5）
     */
    public void setMaxClockTime(int max) {
        mMaxValue = max;
    }

    /**
     * 数字减 1 并翻页
     */
    public void smoothFlip() {
        // Worked example: at 0 with max 9 the next value is 9, and at 4 it is 3. The value is
        // updated before the animation, so calls in quick succession each count down exactly once.
        mCurrentValue = mCurrentValue - 1 < 0 ? mMaxValue : mCurrentValue - 1;
        final String next = String.valueOf(mCurrentValue);
        ObjectAnimator firstHalf = ObjectAnimator.ofFloat(mTimeText, "rotationX", 0f, 90f);
        firstHalf.setDuration(150);
        // The text is swapped only when the first half ends, at 90 degrees, when the text is
        // edge-on and the change can't be seen. The second half starts from -90, so the new digit
        // turns in from the other side, 300 ms in total.
        firstHalf.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTimeText.setText(next);
                ObjectAnimator secondHalf = ObjectAnimator.ofFloat(mTimeText, "rotationX", -90f, 0f);
                secondHalf.setDuration(150);
                secondHalf.start();
            }
        });
        firstHalf.start();
    }
}
