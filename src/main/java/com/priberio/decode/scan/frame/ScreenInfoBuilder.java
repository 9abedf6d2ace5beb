/*
 * Builds a ScreenInfo for the decoder from two views: the scan frame's rectangle in window
 * coordinates and the preview view's current width and height. Both values are read when
 * buildScreenInfo runs, so it should be called after layout, or the sizes come back as 0.
 */
package com.priberio.decode.scan.frame;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.decode.info.ScreenInfo;

/**
 * 屏幕信息构造者
 */
public class ScreenInfoBuilder {

    /**
     * 获取扫码框在窗口中的矩形区域
     */
    private Rect getViewRect(ImageView scanView){
        // getLocationInWindow fills index 0 with x and index 1 with y. For example, a frame at
        // (100, 300) that is 400 by 400 gives Rect(100, 300, 500, 700).
        int[] locations = new int[2];
        //获取扫码框所在位置
        scanView.getLocationInWindow(locations);
        //获取扫码框的范围区域
        int sx = locations[0];
        int sy = locations[1];
        int width = scanView.getWidth();
        int height = scanView.getHeight();
        return new Rect(sx, sy, sx + width, sy + height);
    }
    /**
     * 获取预览控件的大小
     */
    private Point getViewSize(TextureView textureView) {
        // These are the view's laid-out pixel sizes, not the camera's output size.
        int lWidth = textureView.getWidth();
        int lHeight = textureView.getHeight();
        return new Point(lWidth, lHeight);
    }

    /**
     * 构造屏幕信息
     * @param scanView 扫码框
     * @param textureView 预览控件
     * @return 包含扫码框位置和预览大小的屏幕信息
     */
    public ScreenInfo buildScreenInfo(ImageView scanView, TextureView textureView) {
        Rect lShowRect = getViewRect(scanView);
        //设置预览窗口大小
        Point lDevicePoint = getViewSize(textureView);
        // The preview size and the scanning frame are set on a new ScreenInfo each call, so
        // nothing is shared between builds.
        ScreenInfo lRegion = new ScreenInfo();
        lRegion.setPreviewSize(lDevicePoint);
        lRegion.setScanningFrameInfo(lShowRect);
        return lRegion;
    }
}
