/*
 * Saves a camera buffer as a JPEG. The whole previewWidth by previewHeight area is wrapped in a
 * YuvImageSource and turned into ARGB pixels. These are built into an ARGB_8888 Bitmap and
 * compressed at quality 100 into the file FileUtil.createFile returns for filePath and name plus
 * ".jpg".
 */
package com.priberio.decode.decode.image;

import android.graphics.Bitmap;

import com.ixletra.lib.source.YuvImageSource;
import com.priberio.decode.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {
    private static final String TAG = FileUtil.class.getSimpleName();


    public static void saveBitmap(byte[] imageBuffer,int previewWidth,int previewHeight, String filePath,String name) {
        YuvImageSource source = new YuvImageSource(imageBuffer, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, true);
        int[] pixels = source.toArgbPixels();
        int width = source.getOutputWidth();
        // The output width serves as both the row stride and the bitmap width, so the pixel rows
        // are read with no padding between them.
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, source.getOutputHeight(), Bitmap.Config.ARGB_8888);
        try {
            File file = FileUtil.createFile(filePath, name +".jpg");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
