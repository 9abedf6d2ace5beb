package com.jalronex.tinsecret.chat.imagePicker.config;

/**
 * Media type checks by MIME type.
 */
public class PictureMimeType {

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }
}
