/*
 * Holds one Camera1 preview frame in NV21 layout.
 */
package com.priberio.decode.camera.capture.frame;

/**
 * Camera1 预览帧：NV21 数据，前 width*height 字节为亮度
 */
public class PreviewFrame {

    private int width;
    private int height;
    /**
     * For a 640 x 480 frame the first 307200 bytes are luminance, and a full NV21 buffer is 460800
     * bytes, half as much again.
     */
    private byte[] data;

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
}
