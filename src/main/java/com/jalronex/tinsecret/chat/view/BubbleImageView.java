/*
 * Draws the image cropped to fill the view, then optionally a translucent black layer over all of
 * it and a white three-quarter ring at its centre. The ring spins by redrawing itself every 50 ms
 * while progress is visible, and the shade and the ring are switched independently.
 */
package com.jalronex.tinsecret.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture of an image message; while its upload runs it is shaded and shows a spinner ring.
 */
public class BubbleImageView extends ImageView {

    private boolean progressVisible = false;
    private boolean showShadow = false;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(Color.argb(0x66, 0, 0, 0));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        invalidate();
    }

    public void showShadow(boolean show) {
        showShadow = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shade is drawn after super.onDraw so that it lies over the picture.
        if (showShadow) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), shadowPaint);
        }
        if (progressVisible) {
            // The ring radius is a sixth of the shorter side, so a 240x180 view gets r = 30.
            float r = Math.min(getWidth(), getHeight()) / 6f;
            canvas.drawArc(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r,
                    (System.currentTimeMillis() / 3) % 360, 270, false, ringPaint);
            // Posting the next redraw from onDraw keeps the spin going; once progress is hidden,
            // the next draw stops posting.
            postInvalidateDelayed(50);
        }
    }
}
