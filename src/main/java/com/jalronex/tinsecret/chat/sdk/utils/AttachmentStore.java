/*
 * Copies one file to another path through an 8 KB buffer, creating missing parent folders, and
 * reports the result as a byte count. A count of -1 covers empty paths, a missing source and any
 * exception thrown during the copy.
 */
package com.jalronex.tinsecret.chat.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies for chat attachments.
 */
public class AttachmentStore {

    /**
     * Copies srcPath to dstPath; the number of bytes copied, or -1 on failure.
     */
    public static long copy(String srcPath, String dstPath) {
        if (StrUtil.isEmpty(srcPath) || StrUtil.isEmpty(dstPath)) {
            return -1;
        }
        File source = new File(srcPath);
        if (!source.exists()) {
            return -1;
        }
        // Equal path strings return the source size at once without opening a stream; different
        // strings are copied even if they name the same file.
        if (srcPath.equals(dstPath)) {
            return source.length();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(dstPath);
            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                // The mkdirs result is not checked; if the folder still can't be made,
                // FileOutputStream throws and the method returns -1.
                dest.getParentFile().mkdirs();
            }
            in = new FileInputStream(source);
            // FileOutputStream truncates an existing destination, so the result replaces any
            // earlier content.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            out.flush();
            return total;
        } catch (Exception e) {
            return -1;
        } finally {
            // Errors while closing are swallowed, so they never change the count already returned.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
