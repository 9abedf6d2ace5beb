/*
 * Immutable pair of preview widget dimensions, with no setters and no checks, so zero or negative
 * sizes pass through unchanged.
 */
package com.priberio.decode.camera.model;

/**
 * 预览控件的尺寸
 */
public class TextureViewSize {

    private int width;
    private int height;

    public TextureViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
