/*
 * Draws a faint full circle as a track and a white arc over it whose sweep grows with the stored
 * progress; setProgress clamps the value and redraws.
 */
package com.jalronex.tinsecret.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring filled to the progress (0..100), used while a video downloads.
 */
public class CircularProgressBar extends View {

    private int progress = 0;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp, for example 9 px at density 3.
        float stroke = getResources().getDisplayMetrics().density * 3;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(stroke);
        frontPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by the stroke width keeps it
        // inside the view.
        float inset = frontPaint.getStrokeWidth();
        canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, backPaint);
        // The arc starts at the top (-90°) and sweeps clockwise 3.6° per percent, so 25 covers a
        // quarter of the ring.
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, 360f * progress / 100f, false, frontPaint);
    }
}
