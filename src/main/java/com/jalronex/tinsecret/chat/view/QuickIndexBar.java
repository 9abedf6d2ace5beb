/*
 * Splits the view's height into one equal cell per entry of LETTERS, draws each label centred in
 * its cell, and maps the height of a touch to a cell. While a finger is down or moving, the
 * listener receives the letter under it each time the cell changes. Lifting or cancelling resets
 * the tracking, so the same letter can be reported again.
 */
package com.jalronex.tinsecret.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter bar beside a list; touching a letter reports it.
 */
public class QuickIndexBar extends View {

    /**
     * A cell's index is its position in this array: two symbols first, then A to Z, then # last.
     */
    private static final String[] LETTERS = {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnLetterUpdateListener {
        void onLetterUpdate(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cellHeight;
    /**
     * The cell last reported in the current gesture; it is -1 between gestures.
     */
    private int lastIndex = -1;
    private OnLetterUpdateListener listener;

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    public void setListener(OnLetterUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed on every resize; a height of 580 px gives 20 px cells.
        cellHeight = h * 1.0f / LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = new Rect();
        for (int i = 0; i < LETTERS.length; i++) {
            String letter = LETTERS[i];
            paint.getTextBounds(letter, 0, letter.length(), bounds);
            float x = getWidth() / 2f - paint.measureText(letter) / 2f;
            // The baseline sits half the glyph height below the cell centre, which roughly centres
            // the letter vertically.
            float y = cellHeight * i + cellHeight / 2f + bounds.height() / 2f;
            canvas.drawText(letter, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Before the first size change cellHeight is 0, so no index is reported. With 20
                // px cells, y = 45 gives index 2, which is "A".
                int index = cellHeight > 0 ? (int) (event.getY() / cellHeight) : -1;
                if (index != lastIndex && index >= 0 && index < LETTERS.length) {
                    lastIndex = index;
                    if (listener != null) {
                        listener.onLetterUpdate(LETTERS[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastIndex = -1;
                break;
            default:
                break;
        }
        // Consuming every event keeps the later MOVE and UP events coming to this view.
        return true;
    }
}
