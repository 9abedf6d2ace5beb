/*
 * Lays out a horizontal bar inset by the thumb radius, with tickCount evenly spaced ticks, an
 * optional label above the second tick and a round thumb on the selected tick. Setters only store
 * values. applay() copies colours and text size into the paints and asks for a new layout, because
 * onMeasure reads the text size, padding, tick height and thumb radius. Pressing shows the pressed
 * thumb colour, and on release the thumb jumps to the tick nearest the finger and the listener is
 * told if the index changed.
 */
package com.jalronex.tinsecret.chat.view.fontsliderbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with a number of ticks and a thumb that snaps to them; used to pick a font size.
 * Set it up with the fluent setters, then applay().
 */
public class FontSliderBar extends View {

    public interface OnSliderBarChangeListener {
        void onIndexChanged(FontSliderBar rangeSeekBar, int index);
    }

    /**
     * These defaults are in px. Tick height 30, text size 28, text padding 20 and thumb radius 20
     * give a measured height of 88 plus padding.
     */
    private int tickCount = 5;
    private int tickHeight = 30;
    private int barColor = 0xFF888888;
    private int textColor = 0xFF000000;
    private int textPadding = 20;
    private int textSize = 28;
    private int thumbRadius = 20;
    private int thumbColorNormal = 0xFF888888;
    private int thumbColorPressed = 0xFF888888;
    private String textNormal = "";
    /**
     * The thumb's tick position, from 0 to tickCount - 1.
     */
    private int thumbIndex = 0;
    private boolean animation = false;
    /**
     * True from DOWN until UP or CANCEL; it selects the pressed thumb colour.
     */
    private boolean pressed = false;
    private OnSliderBarChangeListener listener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FontSliderBar(Context context) {
        this(context, null);
    }

    public FontSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontSliderBar setTickCount(int tickCount) {
        // At least 2 ticks are kept because tickX and the touch step divide by tickCount - 1.
        this.tickCount = Math.max(2, tickCount);
        return this;
    }

    public FontSliderBar setTickHeight(int tickHeight) {
        this.tickHeight = tickHeight;
        return this;
    }

    public FontSliderBar setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public FontSliderBar setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontSliderBar setTextPadding(int textPadding) {
        this.textPadding = textPadding;
        return this;
    }

    public FontSliderBar setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontSliderBar setThumbRadius(int thumbRadius) {
        this.thumbRadius = thumbRadius;
        return this;
    }

    public FontSliderBar setThumbColorNormal(int color) {
        this.thumbColorNormal = color;
        return this;
    }

    public FontSliderBar setThumbColorPressed(int color) {
        this.thumbColorPressed = color;
        return this;
    }

    /**
     * Label drawn over the second tick (the normal size).
     */
    public FontSliderBar setTextNormal(String textNormal) {
        this.textNormal = textNormal;
        return this;
    }

    public FontSliderBar setOnSliderBarChangeListener(OnSliderBarChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public FontSliderBar setThumbIndex(int thumbIndex) {
        // The index is clamped to the tick count set at this moment, so call setTickCount first.
        // With 5 ticks, 7 becomes 4.
        this.thumbIndex = Math.max(0, Math.min(tickCount - 1, thumbIndex));
        return this;
    }

    public FontSliderBar withAnimation(boolean animation) {
        this.animation = animation;
        return this;
    }

    /**
     * Applies the settings and redraws.
     */
    public void applay() {
        // The bar and label paints change only here, so a later change to the bar colour, text
        // colour or text size shows only after applay() runs again.
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(3);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public int getCurrentIndex() {
        return thumbIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is the label row plus the taller of the tick and the thumb; the width is
        // whatever size the parent offers.
        int height = textSize + textPadding + Math.max(tickHeight, thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private float left() {
        // Both ends are inset by the thumb radius so that a thumb on the first or last tick is not
        // cut off.
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float tickX(int index) {
        // Example: width 440, no padding and radius 20 give left 20 and right 420, so with 5 ticks
        // tickX(2) = 220.
        return left() + (right() - left()) * index / (tickCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar runs through the middle of the tick and thumb band; the defaults give y = 28 +
        // 20 + 20 = 68 plus the top padding.
        float barY = getPaddingTop() + textSize + textPadding + Math.max(tickHeight, thumbRadius * 2) / 2f;
        canvas.drawLine(left(), barY, right(), barY, barPaint);
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, barY - tickHeight / 2f, x, barY + tickHeight / 2f, barPaint);
        }
        if (textNormal != null && tickCount > 1) {
            // The label is centred on the second tick, with its baseline at the bottom of the text
            // row.
            float x = tickX(1) - textPaint.measureText(textNormal) / 2f;
            canvas.drawText(textNormal, x, getPaddingTop() + textSize, textPaint);
        }
        thumbPaint.setColor(pressed ? thumbColorPressed : thumbColorNormal);
        canvas.drawCircle(tickX(thumbIndex), barY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // DOWN and MOVE only repaint in the pressed colour; the thumb does not follow the
            // finger.
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                float step = (right() - left()) / (tickCount - 1);
                // Rounds to the nearest tick: with step 100 and left 20, x = 275 gives 2.55, so
                // tick 3. A release past either end is clamped on the next line.
                int index = Math.round((event.getX() - left()) / step);
                index = Math.max(0, Math.min(tickCount - 1, index));
                // The listener fires only when the index differs from the previous one.
                if (index != thumbIndex) {
                    thumbIndex = index;
                    if (listener != null) {
                        listener.onIndexChanged(this, index);
                    }
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
