/*
 * Returns device facts from android.os.Build: the model string and the release version name.
 */
package com.telrilor.library.utils;

import android.os.Build;

/**
 * 系统信息
 */
public class OsUtils {

    private OsUtils() {
    }

    /**
     * 手机型号
     */
    public static String getPhotoNumber() {
        return Build.MODEL;
    }

    /**
     * 系统版本号，如 "15"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
