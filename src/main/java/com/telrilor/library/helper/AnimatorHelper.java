/*
 * Builds and starts one-shot property animations on a View: two scale pulses and an alpha fade-in.
 * Callers can pass a listener to follow the scale animations.
 */
package com.telrilor.library.helper;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimatorHelper {

    /***
     * 放大缩小View动画
     * @param view     目标view
     * @param listener
     */
    public static void scaleView(View view, AnimatorListenerAdapter listener) {
        //放大缩小
        AnimatorSet set = new AnimatorSet();
        // Three keyframes over 200 ms make two segments of about 100 ms: X overshoots to 1.4 and Y
        // to 1.3, then both settle at 1. The set's duration and interpolator replace those of its
        // children.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                0.6f, 1.4f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
                0.7f, 1.3f, 1f);
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(scaleX).with(scaleY);
        if (listener != null)
            set.addListener(listener);
        set.start();
    }

    /**
     * 透明度渐变动画
     *
     * @param view
     * @param isShowTranslation
     */
    public static void startAlphaAnimation(View view, boolean isShowTranslation) {
        if (isShowTranslation && view != null) {
            // Fades from half to full opacity over 500 ms; nothing runs when the flag is false or
            // the view is null.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.5f, 1f);
            valueAnimator.addUpdateListener(animation -> view.setAlpha((Float) animation.getAnimatedValue()));
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }
    }

    /**
     * 放大缩小View动画
     * @param view 目标view
     * @param listener
     */
    public static void scaleViewBig(View view, AnimatorListenerAdapter listener) {
        AnimatorSet set = new AnimatorSet();
        // Eleven keyframes make ten segments of 130 ms within the 1300 ms set, swinging around 1
        // with shrinking amplitude (0.7–1.3, 0.8–1.2, 0.9–1.1, 0.95–1.05), like a damped bounce.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                0.8f, 1f, 0.7f, 1.3f, 0.8f, 1.2f, 0.9f, 1.1f, 0.95f, 1.05f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
                0.8f, 1f, 0.7f, 1.3f, 0.8f, 1.2f, 0.9f, 1.1f, 0.95f, 1.05f, 1f);
        set.setDuration(1300);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(scaleX).with(scaleY);
        if (listener != null)
            set.addListener(listener);
        set.start();
    }
}
