/*
 * Plain holder pairing the preview widget size with the scanning frame's rectangle. Both start
 * null and are stored by reference, so a caller that later changes the Point or Rect also changes
 * what this object returns.
 */
package com.priberio.decode.decode.info;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 屏幕信息：预览控件大小与扫码框在窗口中的位置
 */
public class ScreenInfo {

    private Point previewSize;
    private Rect scanningFrameInfo;

    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }

    public Rect getScanningFrameInfo() {
        return scanningFrameInfo;
    }

    public void setScanningFrameInfo(Rect scanningFrameInfo) {
        this.scanningFrameInfo = scanningFrameInfo;
    }
}
