/*
 * Stand-in for com.ixletra.lib.source.YuvImageSource, which ships with the proprietary native
 * dot-code decoder (not served by any registry here). Hands the luminance crop on to ZXing's
 * PlanarYUVLuminanceSource and turns it into grey ARGB pixels.
 */
package com.ixletra.lib.source;

import com.google.zxing.PlanarYUVLuminanceSource;

public class YuvImageSource {

    private final PlanarYUVLuminanceSource source;

    public YuvImageSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                          int width, int height, boolean reverseHorizontal) {
        // ZXing mirrors the rows in place, so it gets a copy and the caller's buffer stays as it is
        source = new PlanarYUVLuminanceSource(reverseHorizontal ? yuvData.clone() : yuvData, dataWidth, dataHeight, left, top, width,
                height, reverseHorizontal);
    }

    /**
     * @return the crop as opaque grey ARGB pixels, row by row
     */
    public int[] toArgbPixels() {
        byte[] luminance = source.getMatrix();
        int[] pixels = new int[luminance.length];
        for (int i = 0; i < luminance.length; i++) {
            int grey = luminance[i] & 0xff;
            pixels[i] = 0xff000000 | (grey << 16) | (grey << 8) | grey;
        }
        return pixels;
    }

    public int getOutputWidth() {
        return source.getWidth();
    }

    public int getOutputHeight() {
        return source.getHeight();
    }
}
