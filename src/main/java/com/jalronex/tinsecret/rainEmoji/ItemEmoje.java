/*
 * Plain holder for one falling image: its bitmap, position, per-frame step and draw scale.
 */
package com.jalronex.tinsecret.rainEmoji;

import android.graphics.Bitmap;

public class ItemEmoje {
    public Bitmap bitmap; // 图片信息
    public int x;
    public int y;
    public int offsetX;//x偏移量
    public int offsetY; // y偏移量
    public float scale;
}
