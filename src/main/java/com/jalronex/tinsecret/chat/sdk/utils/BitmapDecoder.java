package com.jalronex.tinsecret.chat.sdk.utils;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads an image's size without decoding its pixels.
 */
public class BitmapDecoder {

    /**
     * {width, height}; {0, 0} when the file is no image.
     */
    public static int[] decodeBound(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
