/*
 * Handles file chores: it downloads an image through Glide into the picture folder named by
 * Constants and registers it with the media store, sums and formats the size of the internal and
 * external cache directories, and deletes those directories. Measuring and deleting both recurse,
 * through getFolderSize and deleteDir. The download runs on its own thread and reports success or
 * failure by toast.
 */
package com.telrilor.library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.telrilor.library.commons.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * 文件工具：图片保存到相册、缓存大小与清理
 */
public class FileUtils {

    private FileUtils() {
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 下载网络图片保存到相册目录，完成后提示
     */
    public static void downloadPicture(final Context context, final String url) {
        // A null context or empty url returns without any toast.
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        // Only the application context is kept, so the worker thread does not hold on to an
        // Activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until Glide delivers the image as a file;
                    // submit().get() must not run on the main thread.
                    File source = Glide.with(appContext).asFile().load(url).submit().get();
                    File dir = new File(Constants.library.IMAGEPATH);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The millisecond timestamp in the name keeps saves made at different moments
                    // from overwriting each other.
                    File target = new File(dir, System.currentTimeMillis() + ".jpg");
                    copy(source, target);
                    // insertImage registers the image with MediaStore, and the broadcast then asks
                    // the media scanner to index the written file.
                    MediaStore.Images.Media.insertImage(appContext.getContentResolver(), target.getAbsolutePath(), target.getName(), "");
                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                    ToastLibUtils.show("成功保存图片到相册");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastLibUtils.show("保存图片失败");
                }
            }
        }).start();
    }

    /**
     * Streams source into target in 8 KB chunks; if the target cannot be opened, the input is
     * closed before the error is rethrown, and once copying starts both streams are closed in the
     * finally block.
     */
    private static void copy(File source, File target) throws Exception {
        InputStream in = new FileInputStream(source);
        OutputStream out;
        try {
            out = new FileOutputStream(target);
        } catch (Exception e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 应用缓存（内部与外部缓存目录）的总大小，如 "1.25MB"
     */
    public static String getTotalCacheSize() throws Exception {
        // Requires Utils.getApp to be set; a null context throws at the next line, and the
        // exception reaches the caller.
        Context context = Utils.getApp();
        long cacheSize = getFolderSize(context.getCacheDir());
        // The external cache is counted only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除内部与外部缓存目录
     */
    public static void clearAllCache() {
        Context context = Utils.getApp();
        if (context == null) {
            return;
        }
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes children depth first because File.delete removes only empty directories; the
     * directory passed in is deleted too, and the return value tells whether it was removed.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir.delete();
    }

    public static long getFolderSize(File file) {
        long size = 0;
        // Missing or null files count as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] fileList = file.listFiles();
        // listFiles returns null for a plain file, so the file's own length is used.
        if (fileList == null) {
            return file.length();
        }
        for (File item : fileList) {
            size += item.isDirectory() ? getFolderSize(item) : item.length();
        }
        return size;
    }

    /**
     * Divides by 1024 at each step and rounds to two decimals half up; example: 1310720 bytes give
     * 1280 KB, then 1.25 MB, printed "1.25MB". Sizes under 1024 bytes print "0K".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
