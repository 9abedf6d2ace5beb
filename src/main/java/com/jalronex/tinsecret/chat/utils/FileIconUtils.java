/*
 * Maps a file extension to a mipmap icon for file messages. Matching ignores case, and null or any
 * unlisted extension gets the unknown-file icon.
 */
package com.jalronex.tinsecret.chat.utils;

import com.jalronex.tinsecret.R;

/**
 * Icon of a file by its extension.
 */
public class FileIconUtils {

    public static int getFileIconResId(String ext) {
        if (ext == null) {
            return R.mipmap.file_icon_unknown;
        }
        // "DOCX" matches "docx" and gets the word icon. The extension must come without its dot:
        // ".pdf" falls to the default.
        switch (ext.toLowerCase()) {
            case "doc":
            case "docx":
                return R.mipmap.file_icon_word;
            case "xls":
            case "xlsx":
                return R.mipmap.file_icon_excel;
            case "ppt":
            case "pptx":
                return R.mipmap.file_icon_ppt;
            case "pdf":
                return R.mipmap.file_icon_pdf;
            case "txt":
                return R.mipmap.file_icon_txt;
            case "zip":
            case "rar":
            case "7z":
                return R.mipmap.file_icon_zip;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
                return R.mipmap.file_icon_image;
            case "mp3":
            case "amr":
            case "wav":
                return R.mipmap.file_icon_audio;
            case "mp4":
            case "3gp":
            case "avi":
                return R.mipmap.file_icon_video;
            default:
                return R.mipmap.file_icon_unknown;
        }
    }
}
