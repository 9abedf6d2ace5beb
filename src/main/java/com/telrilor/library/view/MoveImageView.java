/*
 * Image view that an animator can move with a PointF value; setX and setY place it through its
 * translation, leaving layout bounds unchanged.
 */
package com.telrilor.library.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;

/**
 * 加购飞入动画用的图片：ObjectAnimator 通过属性 "mPointF" 调用 setMPointF 移动位置
 */
public class MoveImageView extends AppCompatImageView {

    public MoveImageView(Context context) {
        super(context);
    }

    public void setMPointF(PointF pointF) {
        setX(pointF.x);
        setY(pointF.y);
    }
}
