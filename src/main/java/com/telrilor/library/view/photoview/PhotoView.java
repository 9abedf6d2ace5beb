/*
 * ImageView that hands its touch handling and image matrix to a PhotoViewAttacher created in the
 * constructor; the tap listener and scale calls pass straight through to it.
 */
package com.telrilor.library.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 可缩放、拖动的图片视图（手势由 PhotoViewAttacher 处理）
 */
public class PhotoView extends AppCompatImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageDrawable can run from the superclass constructor before mAttacher is assigned,
        // hence the null check. Each later drawable refits the image and clears any zoom.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
