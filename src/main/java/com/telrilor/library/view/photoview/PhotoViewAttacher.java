/*
 * Adds zoom, drag and tap handling to an ImageView by switching it to MATRIX scale type and taking
 * its touch and layout-change callbacks. The drawn matrix is the base matrix, which fits the
 * drawable centered in the padded view, followed by the supplementary matrix, which holds the
 * user's zoom and pan. Touches go to the scale-drag detector, which calls back onScale and onDrag,
 * and to a platform GestureDetector for single and double taps. After each zoom or drag,
 * checkAndApplyMatrix recenters or clamps the image and pushes the combined matrix to the view.
 */
package com.telrilor.library.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.telrilor.library.view.photoview.gestures.GestureDetector;
import com.telrilor.library.view.photoview.gestures.OnGestureListener;

/**
 * 给 ImageView 加上双指缩放、拖动、双击缩放与单击回调。
 * 图片先按 FIT_CENTER 放入视图，缩放范围 1 ~ 3 倍。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener {

    /**
     * Scales are relative to the fitted base size, so 1 is the image as first fitted.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView mImageView;
    /**
     * Fit-center transform, rebuilt on a bounds change or a new drawable; it stays identity while
     * either size is unknown.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base; reset whenever the base is rebuilt.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix that getDrawMatrix overwrites on each call.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused result of getDisplayRect; callers must read it before the next call overwrites it.
     */
    private final RectF mDisplayRect = new RectF();
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public interface OnPhotoTapListener {
        /**
         * 点击图片，x、y 为点击位置在图片上的比例（0~1）
         */
        void onPhotoTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mScaleDragDetector = new ScaleDragDetector(imageView);
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // Example: an image rect from 0 to 200 wide and a tap at x 50 reports 0.25.
                    // Taps outside the image, or with no drawable, report -1, -1.
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    } else {
                        mPhotoTapListener.onPhotoTap(mImageView, -1, -1);
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Double tap cycles 1 → 1.75 → 3 → 1. Passing target/scale as the factor makes
                // onScale land on the target, for example 1.75 / 1 = 1.75 from the fitted size.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                onScale(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Reads only the X scale of the supplementary matrix, i.e. the user zoom, since zoom is
        // uniform; the base fit scale is not included.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片变化后重新放入视图
     */
    public void update() {
        updateBaseMatrix(mImageView.getDrawable());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (ev.getAction() == MotionEvent.ACTION_DOWN && parent != null) {
            // 放大时不让 ViewPager 抢走拖动
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // Lifting the finger while zoomed below 1 snaps back to the fitted image with no pan.
        if (ev.getAction() == MotionEvent.ACTION_UP && getScale() < MIN_SCALE) {
            mSuppMatrix.reset();
            applyMatrix();
        }
        boolean handled = mScaleDragDetector.onTouchEvent(ev);
        // Both detectors always see the event, and the scale-drag detector returns true, so the
        // event is always consumed.
        return mTapDetector.onTouchEvent(ev) || handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags are ignored during a pinch, so two fingers only zoom.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        checkAndApplyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zoom-in is allowed only below 3 and zoom-out only above 0.75, checked against the scale
        // before this step. One step can therefore pass a bound: 2.9 × 1.1 gives 3.19. A result
        // below 1 is undone on ACTION_UP in onTouch.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE * 0.75f || scaleFactor > 1f)) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndApplyMatrix();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real bounds change rebuilds the base, which also clears the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(mImageView.getDrawable());
        }
    }

    private void updateBaseMatrix(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // Content size inside the padding; before the first layout these can be zero, which leaves
        // the base matrix as identity.
        float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        mBaseMatrix.reset();
        // CENTER scales uniformly to fit both sides and then centers. Example: a 400×200 drawable
        // in a 200×200 view scales by 0.5 to 200×100 and moves down by 50.
        if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the combined matrix to find where the image
        // currently lies.
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // Base first, then supplementary, so user zoom and pan act on the already fitted image.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * 图片小于视图时居中，大于视图时边缘不离开视图
     */
    private void checkAndApplyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
            float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
            float deltaX = 0;
            float deltaY = 0;
            // Example: with a view 500 high, an image 800 tall whose top has moved to 40 gets
            // deltaY -40, putting its top back at 0.
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            // The correction goes into the supplementary matrix, so it carries into later
            // gestures.
            mSuppMatrix.postTranslate(deltaX, deltaY);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * 双指缩放与单指拖动的识别
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector mScaleDetector;
        private OnGestureListener mListener;
        private float mLastTouchX;
        private float mLastTouchY;
        private boolean mIsDragging;

        ScaleDragDetector(View view) {
            mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scaleFactor = detector.getScaleFactor();
                    // A NaN or infinite factor is dropped; returning false lets the detector keep
                    // accumulating the span instead of treating the step as handled.
                    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                        return false;
                    }
                    if (mListener != null) {
                        mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event first, so a pinch updates the zoom before move
            // handling runs.
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = ev.getX();
                    mLastTouchY = ev.getY();
                    mIsDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = ev.getX();
                    float y = ev.getY();
                    float dx = x - mLastTouchX;
                    float dy = y - mLastTouchY;
                    if (!mIsDragging) {
                        // Dragging starts once the finger has moved at least 8 units from the down
                        // point. Until then the last point is not updated, so the first drag step
                        // carries the whole distance moved.
                        mIsDragging = Math.sqrt(dx * dx + dy * dy) >= 8;
                    }
                    if (mIsDragging && mListener != null) {
                        mListener.onDrag(dx, dy);
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a finger lifts, the anchor moves to another pointer (index 1 if the
                    // lifted one was index 0, else index 0) so the next move does not jump.
                    int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                    mLastTouchX = ev.getX(remaining);
                    mLastTouchY = ev.getY(remaining);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsDragging = false;
                    break;
                default:
                    break;
            }
            // Always true, so the touch listener always consumes the event.
            return true;
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return mIsDragging;
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            mListener = listener;
        }
    }
}
