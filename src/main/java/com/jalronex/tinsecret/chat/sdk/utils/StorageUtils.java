package com.jalronex.tinsecret.chat.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Paths of chat files by StorageType, under the app's external files directory (or its internal
 * files directory when there is no external storage).
 */
public class StorageUtils {

    private static String root() {
        Context context = UIUtils.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + "/chat/";
    }

    /**
     * Directory of the type, created when missing, ending with "/".
     */
    public static String getDirectoryByDirType(StorageType fileType) {
        String dir = root() + fileType.getStoragePath();
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Path of an existing file of the type, or "" when it is not there.
     */
    public static String getReadPath(String fileName, StorageType fileType) {
        if (StrUtil.isEmpty(fileName)) {
            return "";
        }
        String path = getDirectoryByDirType(fileType) + fileName;
        return new File(path).exists() ? path : "";
    }

    public static String getWritePath(String fileName, StorageType fileType) {
        return getWritePath(fileName, false, fileType);
    }

    /**
     * Path to write the file to; with parentDirOnly the directory alone.
     */
    public static String getWritePath(String fileName, boolean parentDirOnly, StorageType fileType) {
        String dir = getDirectoryByDirType(fileType);
        if (parentDirOnly) {
            return dir;
        }
        return dir + fileName;
    }
}
