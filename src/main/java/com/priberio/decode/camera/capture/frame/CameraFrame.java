/*
 * Holds one Camera2 luminance frame with its layout: pixel width and height, the raw bytes, an
 * optional crop rectangle, and the two strides needed to find a pixel when each row may end in
 * padding. Every field is set through a plain setter, and nothing here is checked or derived.
 */
package com.priberio.decode.camera.capture.frame;

import android.graphics.Rect;

/**
 * Camera2 图像帧：Y 平面数据，行之间可能有填充
 */
public class CameraFrame {

    private int width;
    private int height;
    private byte[] data;
    private Rect cropRect;
    private int pixelStride;
    private int rowStride;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void setPixelStride(int pixelStride) {
        this.pixelStride = pixelStride;
    }

    public void setRowStride(int rowStride) {
        this.rowStride = rowStride;
    }

    /**
     * 数据中一行所占的字节数（行跨度）
     */
    public int getDataWidth() {
        // The byte offset of pixel (x, y) is y * rowStride + x * pixelStride; with width 640, row
        // stride 704 and pixel stride 1, pixel (10, 2) is at 1418, not at 2 * 640 + 10.
        return rowStride;
    }

    /**
     * 数据中相邻两个像素相隔的字节数（像素跨度）
     */
    public int getDataHeight() {
        return pixelStride;
    }
}
