/*
 * Cuts regions out of row-major byte buffers in which each row is width bytes long. Each method
 * allocates a new array and copies one row per System.arraycopy call. centerRect computes a
 * centered Rect that cropRect or cropRectStride can then cut out. cropCenter goes the other way
 * and places a small image inside a larger zero-filled buffer. Any source range that runs past the
 * end of buf makes arraycopy throw IndexOutOfBoundsException.
 */
package com.priberio.decode.decode.image;

import android.graphics.Rect;

public class ImageCropper {

    private static final String TAG = "b";

    public static byte[] copyPrefix(byte[] buf, int width, int height) {
        // Copies the first width*height bytes, so buf must hold at least that many or arraycopy
        // throws.
        int size = width * height;
        byte[] data = new byte[size];
        System.arraycopy(buf, 0, data, 0, size);
        return data;
    }

    public static byte[] cropSquare(byte[] buf, int width, int height) {
        // Keeps the leading square whose side is min(width, height). For a 6x4 image this branch
        // copies the first 4 bytes of each of the 4 rows, from source offsets 0, 6, 12 and 18.
        if (width > height) {
            int len = height;
            byte[] data = new byte[len * len];
            int k2 = 0;
            for (int i = 0; i < height; i++) {
                System.arraycopy(buf, i * width, data, k2, height);
                k2 += height;
            }
            return data;
        } else {
            int len = width;
            byte[] data = new byte[len * len];
            int k1 = 0;
            int k2 = 0;
            // When height >= width, rows of width bytes already lie next to each other, so this
            // loop copies the first width*width bytes, which form the top square.
            for (int i = 0; i < width; i++) {
                System.arraycopy(buf, k1, data, k2, width);
                k1 += width;
                k2 += width;
            }
            return data;
        }
    }

    public static byte[] cropRect(byte[] buf, int width, int height, Rect rect) {
        if (rect == null) {
            return buf;
        }
        int rectWidth = rect.width();
        int rectHight = rect.height();
        byte[] data = new byte[rectWidth * rectHight];
        // Start offset of the rect's top-left byte. Each pass then moves the source on by one full
        // row and the destination by rectWidth, so the output rows are packed with no gaps.
        int index = rect.top * width + rect.left;
        int k = 0;
        for (int i = 0; i < rectHight; i++) {
            System.arraycopy(buf, index, data, k, rectWidth);
            k += rectWidth;
            index += width;
        }
        return data;
    }

    /**
     * 将 width*height 的图像居中放入 rect 大小的缓冲区
     */
    public static byte[] cropCenter(byte[] buf, int width, int height, Rect rect) {
        if (rect == null) {
            return buf;
        }
        int rectDotSize = rect.height();
        int rectWidth = rect.width();
        // The image is copied only when it fits in rect, no taller and no wider. Otherwise buf is
        // returned unchanged.
        if (height <= rectDotSize && width <= rectWidth) {
            int centerx = rectWidth / 2;
            int centery = rectDotSize / 2;
            int hardwarex = width / 2;
            int hardwarey = height / 2;
            int index = 0;
            // Destination offset of the image's top-left corner. For a 4x2 image in an 8x6 rect,
            // centerx is 4, centery 3, hardwarex 2 and hardwarey 1, so k = 2 + 2*8 = 18, which is
            // row 2, column 2. Bytes outside the copied block stay 0.
            int k = (centerx - hardwarex) + (centery - hardwarey) * rectWidth;
            int len = rectDotSize * rectWidth;
            byte[] data = new byte[len];
            for (int i = 0; i < height; i++) {
                System.arraycopy(buf, index, data, k, width);
                index += width;
                k += rectWidth;
            }
            return data;
        } else {
            return buf;
        }
    }

    public static byte[] cropRectStride(byte[] buf, int width, Rect rect) {
        if (rect == null) {
            return buf;
        }
        int rectWidth = rect.width();
        int rectHight = rect.height();
        byte[] data = new byte[rectWidth * rectHight];
        int index = rect.top * width + rect.left;
        int k = 0;
        for (int i = 0; i < rectHight; i++) {
            System.arraycopy(buf, index, data, k, rectWidth);
            k += rectWidth;
            index += width;
        }
        return data;
    }

    public static Rect centerRect(int width, int height, int w, int h) {
        // If the image is smaller than w by h in either dimension, the rect is anchored at the
        // origin instead of centered.
        if ((height < h) || (width < w)) {
            return new Rect(0, 0, w, h);
        }
        int widthCenter = width / 2;
        int heightCenter = height / 2;
        int left_top_W = w / 2;
        int left_top_H = h / 2;
        int _left = widthCenter - left_top_W;
        int _top = heightCenter - left_top_H;
        // Example: a 640x480 image with w 200 and h 100 gives left 320-100=220 and top 240-50=190,
        // so the result is Rect(220, 190, 420, 290).
        return new Rect(_left, _top, _left + w, _top + h);
    }

    public static byte[] extractRect(Rect rect, int stride, int offset,byte[] source) {
        int width = rect.width();
        int dotSize = rect.height();
        int top = rect.top;
        int left = rect.left;
        byte[] data = new byte[width * dotSize];
        // offset scales only the horizontal start. Each row still copies rect.width() bytes, and
        // the source moves on by stride per row.
        int index =  top*stride + left*offset;
        int k = 0;
        for (int i = 0; i < dotSize; i++) {
            System.arraycopy(source, index, data, k, width);
            k += width;
            index += stride;
        }
        return data;
    }


}
