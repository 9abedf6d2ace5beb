/*
 * Works on Bitmaps: it crops a centered circle, writes a bitmap as JPEG into a directory and
 * returns the path, and composes a downloaded poster with a QR-code image scaled into its
 * lower-right corner.
 */
package com.telrilor.library.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理：圆形裁剪、保存、海报合成
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 裁剪成圆形（取中间的正方形区域）
     */
    public static Bitmap toRound(Bitmap src) {
        if (src == null) {
            return null;
        }
        // The diameter is the shorter side, so the circle fits the centered square.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader so the centre of src lands at the centre of the output; example: a
        // 300x200 bitmap gives size 200 and a shift of -50 in x and 0 in y.
        matrix.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Only pixels inside the circle are painted; the rest of the ARGB_8888 output stays
        // transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * 以 JPEG 保存到 dir 目录，返回文件路径；失败返回 ""
     */
    public static String saveImage(Bitmap bitmap, String dir) {
        if (bitmap == null || StringUtils.isEmpty(dir)) {
            return "";
        }
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and the alpha channel is not kept in JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 下载海报与二维码，把二维码画在海报右下角；需在子线程调用。失败返回 null
     */
    public static Bitmap drawableBitMap(Activity activity, String posterUrl, String qrCodeUrl) {
        try {
            // Both downloads block the calling thread through submit().get(), which is why this
            // must run off the main thread.
            Bitmap poster = Glide.with(activity).asBitmap().load(posterUrl).submit().get();
            Bitmap qrCode = Glide.with(activity).asBitmap().load(qrCodeUrl).submit().get();
            Bitmap result = Bitmap.createBitmap(poster.getWidth(), poster.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(poster, 0, 0, null);
            // The QR side is a quarter of the poster width and the margin a twentieth, both
            // measured from the right and bottom edges; example: a 1000x1500 poster gets a 250 px
            // square from (700,1200) to (950,1450).
            int qrSize = poster.getWidth() / 4;
            int margin = poster.getWidth() / 20;
            Rect dst = new Rect(poster.getWidth() - margin - qrSize, poster.getHeight() - margin - qrSize,
                    poster.getWidth() - margin, poster.getHeight() - margin);
            // A null source rect draws the whole QR bitmap scaled into dst, and FILTER_BITMAP_FLAG
            // smooths the scaling.
            canvas.drawBitmap(qrCode, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
