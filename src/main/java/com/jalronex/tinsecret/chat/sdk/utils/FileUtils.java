/*
 * File-system helpers: creating directories with failure raised as an exception, existence checks,
 * readable sizes and the app's private download directory.
 */
package com.jalronex.tinsecret.chat.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * File helpers of the chat part.
 */
public class FileUtils {

    /**
     * Extends IOException, so callers can handle it with their other I/O errors.
     */
    public static class CreateDirectoryException extends IOException {
        public CreateDirectoryException(String message) {
            super(message);
        }
    }

    /**
     * Creates the directory and its parents; throws when it cannot be made.
     */
    public static void mkdirs(File directory) throws CreateDirectoryException {
        // An existing path that is a file fails instead of passing as a directory.
        if (directory.exists()) {
            if (directory.isDirectory()) {
                return;
            }
            throw new CreateDirectoryException("Not a directory: " + directory.getAbsolutePath());
        }
        // mkdirs returns false if another thread created the directory first. The isDirectory
        // recheck accepts that case.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new CreateDirectoryException("Unable to create directory " + directory.getAbsolutePath());
        }
    }

    public static boolean fileExists(String path) {
        // A null or empty path is false without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Size given in KB as "12.5KB" / "1.20MB" / "1.00GB".
     */
    public static String formateFileSize(double kb) {
        DecimalFormat df = new DecimalFormat("0.00");
        // For example, 500 gives "500.00KB", 1536 gives 1.5 MB as "1.50MB", and 2097152 gives 2048
        // MB, which becomes "2.00GB".
        if (kb < 1024) {
            return df.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return df.format(mb) + "MB";
        }
        return df.format(mb / 1024) + "GB";
    }

    /**
     * The app's download directory, ending with "/".
     */
    public static String getDownloadDir() {
        Context context = UIUtils.getContext();
        // Uses internal storage; the result of mkdirs is not checked.
        File dir = new File(context.getFilesDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }
}
