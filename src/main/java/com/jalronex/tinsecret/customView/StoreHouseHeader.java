/*
 * Pull-to-refresh header for the SmartRefresh layout that draws seven vertical bars. While the
 * user drags, onMoving stores the pull fraction and dispatchDraw lights that share of the bars
 * from the left. onStartAnimator starts an endless 0-to-1 animator whose value, in wave, makes
 * dispatchDraw switch to a moving brightness wave. stopWave resets wave to -1 and is called on
 * finish, on return to the idle state, and before any new animator starts.
 */
package com.jalronex.tinsecret.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

/**
 * Pull-down header: a row of bars that light up one by one as the page is pulled and run in a
 * wave while it refreshes.
 */
public class StoreHouseHeader extends InternalAbstract implements RefreshHeader {

    private static final int BAR_COUNT = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Latest pull fraction from onMoving; it can go above 1 when pulled past the header height and
     * is clamped only when drawn.
     */
    private float percent = 0f;
    /**
     * Negative means drag mode; 0 to 1 while refreshing, as the wave's position across the bars.
     */
    private float wave = -1f;
    private ValueAnimator animator;

    public StoreHouseHeader(Context context) {
        this(context, 20);
    }

    /**
     * @param padding space above and below the bars, in dp
     */
    public StoreHouseHeader(Context context, int padding) {
        super(context, null, 0);
        density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (padding * density);
        setPadding(0, pad, 0, pad);
        // Room for the 16 dp bars plus both paddings, e.g. the default 20 dp padding gives 64 dp.
        setMinimumHeight((int) (24 * density) + 2 * pad);
        setWillNotDraw(false);
        paint.setColor(Color.parseColor("#FF4A4A"));
        paint.setStrokeWidth(3 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float gap = 10 * density;
        float barHeight = 16 * density;
        // Centres the bars: the span from the first to the last is 6 gaps, e.g. width 1080 px at
        // density 3 gives gap 30, span 180, first bar at x = 450.
        float startX = (getWidth() - gap * (BAR_COUNT - 1)) / 2f;
        float centerY = getHeight() / 2f;
        // Number of bars lit from the left, rounded up so any pull lights at least one bar, e.g.
        // percent 0.5 gives ceil(3.5) = 4.
        int lit = (int) Math.ceil(Math.min(percent, 1f) * BAR_COUNT);
        for (int i = 0; i < BAR_COUNT; i++) {
            int alpha;
            if (wave >= 0) {
                // Distance of bar i from the wave's centre in bar units, e.g. wave 0.5 puts the
                // centre at 3.5.
                float distance = Math.abs(wave * BAR_COUNT - i);
                // Full alpha at the centre, fading over 3 bars down to a floor of 25%, e.g.
                // distance 0.5 gives 212 and distance 3.5 gives the floor of 63.
                alpha = (int) (255 * Math.max(0.25f, 1f - distance / 3f));
            } else {
                alpha = i < lit ? 255 : 50;
            }
            paint.setAlpha(alpha);
            float x = startX + i * gap;
            canvas.drawLine(x, centerY - barHeight / 2, x, centerY + barHeight / 2, paint);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Cancels any earlier animator first, so a repeated start never leaves a second endless
        // animator running.
        stopWave();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        // Runs until stopWave cancels it; each 800 ms the wave sweeps left to right once.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wave = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        stopWave();
        // The refresh layout takes this as the milliseconds to wait before closing the header.
        return 300;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Stops the wave even when the refresh ends without onFinish being called.
        if (newState == RefreshState.None) {
            stopWave();
        }
    }

    private void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        wave = -1f;
        invalidate();
    }
}
