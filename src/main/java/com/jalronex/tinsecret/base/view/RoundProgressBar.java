/*
 * Draws a full background circle, then a coloured arc whose sweep is progress/max of 360 degrees,
 * starting at the top. The stroke width is 2 dp. Progress is clamped to 0..max on every set, and
 * the redraw is posted, so writers need not be on the UI thread.
 */
package com.jalronex.tinsecret.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-max). setProgress may be called from any
 * thread.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor = Color.parseColor("#66FFFFFF");
    private int roundProgressColor = Color.parseColor("#FF4A4A");
    private float roundWidth;
    private int max = 100;
    /**
     * Volatile because setProgress may write it on any thread, while onDraw reads it on the UI
     * thread.
     */
    private volatile int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        roundWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the smaller side and anchors at the top-left. In a 100x60 view, the ring is 60
        // across and centred at (30, 30).
        float center = Math.min(getWidth(), getHeight()) / 2f;
        // The radius is inset by half the stroke so the stroke stays inside the view. For example,
        // a centre of 30 with a 4 px stroke gives a radius of 28.
        float radius = center - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(center, center, radius, paint);
        paint.setColor(roundProgressColor);
        oval.set(center - radius, center - radius, center + radius, center + radius);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise. A progress of 25 with a max of
        // 100 gives 360 * 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero or a negative value is ignored, which keeps the division in onDraw defined.
        if (max > 0) {
            this.max = max;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to 0..max. For example, 150 with a max of 100 stores 100, and -5 stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
