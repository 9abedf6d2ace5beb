/*
 * A TextureView that can hold its measured size to a width-to-height ratio and that records the
 * first size it is laid out at. onMeasure fits the largest ratioWidth:ratioHeight box inside the
 * space offered, or takes the full space while either ratio term is 0. onSizeChanged stores the
 * resulting size once in a TextureViewSize, which getTextureViewSize returns, or null before the
 * first layout.
 */
package com.priberio.decode.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.priberio.decode.camera.model.TextureViewSize;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;
    private TextureViewSize textureViewSize;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public TextureViewSize getTextureViewSize() {
        return textureViewSize;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 设置自定义View支持的size
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // The math is integer, so results truncate. With a 4:3 ratio and 1080×1920 offered,
            // 1920*4/3 is 2560, which is more than 1080, so the view measures 1080×810. When the
            // width is the larger side, the height is kept instead.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size is kept; later size changes leave textureViewSize unchanged.
        if (textureViewSize == null) {
            textureViewSize = new TextureViewSize(w, h);
        }
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
