/*
 * Sets up a long press with a custom delay. ACTION_DOWN schedules a runnable on the given handler.
 * Moving beyond the touch slop, lifting or cancelling removes it. The listener returns false, so
 * the view still handles the touch normally.
 */
package com.jalronex.tinsecret.chat.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Long press of a chosen length: the listener fires only after the view has been held for
 * delayMillis without moving away.
 */
public class LongClickUtils {

    public static void setLongClick(final Handler handler, final View longClickView, final long delayMillis,
                                    final View.OnLongClickListener longClickListener) {
        // The system touch slop in pixels, already scaled for screen density.
        final int touchSlop = ViewConfiguration.get(longClickView.getContext()).getScaledTouchSlop();
        longClickView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            // One runnable per view, so removeCallbacks cancels exactly the pending press.
            private final Runnable fire = new Runnable() {
                @Override
                public void run() {
                    longClickListener.onLongClick(longClickView);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        // Removing before posting stops a quick second press from firing twice.
                        handler.removeCallbacks(fire);
                        handler.postDelayed(fire, delayMillis);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each axis is checked on its own. With a slop of 24px, a 30px horizontal
                        // drift cancels. Moving back does not reschedule until the next
                        // ACTION_DOWN.
                        if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                            handler.removeCallbacks(fire);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(fire);
                        break;
                    default:
                        break;
                }
                // Returning false lets the view's own click and long-click handling also run.
                return false;
            }
        });
    }
}
