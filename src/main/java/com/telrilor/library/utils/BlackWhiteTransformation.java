/*
 * Glide transformation that flattens an image into three tones, white, grey or black, chosen from
 * each pixel's RGB average while keeping that pixel's alpha. transform hands the source to
 * switchBlackNWhiteColor, which returns a new ARGB_8888 bitmap the same size as the source; the
 * requested width and height and the bitmap pool are not used.
 */
package com.telrilor.library.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 功能描述：特殊图片处理，照相图片处理
 */

public class BlackWhiteTransformation extends BitmapTransformation {
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return switchBlackNWhiteColor(toTransform);
    }

    //设置图片为黑白
    private Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {

                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }

        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);

        return ThumbnailUtils.extractThumbnail(newBmp, 380, 460);
    }

    //按灰度平均值将图片转为白、灰、黑三色
    public Bitmap switchBlackNWhiteColor(Bitmap switchBitmap) {
        int width = switchBitmap.getWidth();
        int height = switchBitmap.getHeight();

        Bitmap whiteOrBlackImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whiteOrBlackImage);
        canvas.drawBitmap(switchBitmap, new Matrix(), new Paint());
        // x runs over columns and y over rows, matching the (x, y) order of getPixel and setPixel;
        // each pixel costs one getPixel and one setPixel call.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int grayColor = switchBitmap.getPixel(i, j);//当前颜色的Rgb
                int rColot = Color.red(grayColor);
                int gColor = Color.green(grayColor);
                int bColor = Color.blue(grayColor);
                int alphaColor = Color.alpha(grayColor);
                //求出此色块灰度平均值
                int AgvColor = (rColot + gColor + bColor) / 3;

                // Bands: 126 and above become white, 115 to 125 become grey 108, and anything
                // lower becomes black.
                if (AgvColor >= 126) {
                    // Copying the source alpha keeps transparent areas transparent instead of
                    // painting them.
                    whiteOrBlackImage.setPixel(i, j, Color.argb(alphaColor, 255, 255, 255));//白色系列
                } else if (AgvColor < 126 && AgvColor >= 115) {
                    //求出灰度平均值设置为灰色
                    whiteOrBlackImage.setPixel(i, j, Color.argb(alphaColor, 108, 108, 108));//灰色系列
                } else {
                    whiteOrBlackImage.setPixel(i, j, Color.argb(alphaColor, 0, 0, 0));//黑色系列
                }
            }
        }
        return whiteOrBlackImage;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
