/*
 * Maps a file name to a MIME type by looking up the text after its last dot in Android's
 * MimeTypeMap.
 */
package com.jalronex.tinsecret.chat.utils;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {

    private MimeTypeUtils() {
    }

    /**
     * 通过文件名称获取文件的 Mime 类型
     * @param fileName, 请传入文件名称
     * @return String, 文件对应的mimeType
     */
    public static String getMimeType(final String fileName) {

        String type;
        String fileType = "";
        // For a.tar.gz the key is gz. An unknown extension gives null, and a name with no dot
        // gives application/octet-stream.
        int stop = fileName.lastIndexOf(".");
        if (stop != -1) {
            fileType = fileName.substring(stop + 1);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            type = mimeTypeMap.getMimeTypeFromExtension(fileType);
        } else {
            type = "application/octet-stream";
        }
        return type;
    }

}
