/*
 * Image view that draws its content clipped to a rounded rectangle covering the whole view, with
 * the corner radius held in pixels.
 */
package com.telrilor.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆角图片（圆角 6dp）
 */
public class QRadiusImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public QRadiusImageView(Context context) {
        this(context, null);
    }

    public QRadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default radius is 6dp converted with the screen density, for example 18 pixels at
        // density 3; setCornerRadius takes pixels and redraws.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setCornerRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows the current size; save and restore keep
        // the clip from affecting anything drawn after the image.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
