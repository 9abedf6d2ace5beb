/*
 * Converts between files and Base64 text using Android's Base64: one method reads a whole file
 * into a single unwrapped string, and two writers decode text into a file with different flags
 * through one shared helper. Failures are logged and turned into null or false rather than thrown.
 */
package com.jalronex.tinsecret.chat.sdk.utils;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 text <-> file.
 */
public class Base64Img {

    private static final String TAG = "Base64Img";

    /**
     * The file's bytes as Base64 text (no line breaks), or null when it cannot be read.
     */
    public static String GetImageStrFromPath(String imgPath) {
        InputStream in = null;
        try {
            File file = new File(imgPath);
            // The buffer is sized from file.length(); a missing file reports 0, and the
            // FileInputStream constructor then throws, so the method returns null.
            byte[] data = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int off = 0;
            int n;
            // Loops because one read may return fewer bytes than asked; it stops once the buffer
            // is full or read returns no more data.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // NO_WRAP leaves out the newline that DEFAULT inserts every 76 characters, so the
            // result is a single line.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "GetImageStrFromPath: ", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void base64ToFile(String base64, String path) {
        // Discards the helper's boolean, so the caller gets no sign of whether the file was
        // written.
        write(base64, path, Base64.NO_WRAP);
    }

    /**
     * Decodes with Base64.DEFAULT; true when the file was written.
     */
    public static boolean base64ToFileDefaultFlag(String base64, String path) {
        return write(base64, path, Base64.DEFAULT);
    }

    private static boolean write(String base64, String path, int flag) {
        OutputStream out = null;
        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which the
            // catch turns into false with nothing written.
            byte[] bytes = Base64.decode(base64, flag);
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                // Creates missing parent folders first; if that fails, the FileOutputStream below
                // throws and the result is false.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "base64ToFile: ", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
