/*
 * Wraps one ValueAnimator that counts linearly from start to end. Callers set the range and
 * duration with setValueAnimator, set at most one update and one end listener, then call
 * startAnimator; each start builds a new animator from the stored values. The listener fields are
 * read when each event fires, so they can be set or replaced before or during a run.
 */
package com.jalronex.tinsecret.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * A float ValueAnimator with one progress listener and one end listener.
 */
public class AnimUtil {

    /**
     * Only the latest animator is kept; starting again tears the previous one down first.
     */
    private ValueAnimator valueAnimator;
    private UpdateListener updateListener;
    private EndListener endListener;
    private long duration;
    private float start;
    private float end;

    public AnimUtil setValueAnimator(float start, float end, long duration) {
        this.start = start;
        this.end = end;
        this.duration = duration;
        return this;
    }

    public void startAnimator() {
        // Listeners are removed before cancel(), since cancelling a running animator fires
        // onAnimationEnd, which would call the end listener for a run that was replaced.
        if (valueAnimator != null) {
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        // Linear, so values grow evenly with time: from 0 to 100 over 1000 ms, about 50 is
        // reported at 500 ms.
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (updateListener != null) {
                    updateListener.progress((Float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.endUpdate(animation);
                }
            }
        });
        valueAnimator.start();
    }

    public void addUpdateListener(UpdateListener updateListener) {
        // There is one slot, so a second call replaces the first listener.
        this.updateListener = updateListener;
    }

    public void addEndListner(EndListener endListener) {
        this.endListener = endListener;
    }

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }
}
