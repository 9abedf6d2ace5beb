/*
 * Declares a gesture detector contract: MotionEvents go in, scaling and dragging state can be
 * queried, and gestures go out through a listener.
 */
package com.telrilor.library.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
