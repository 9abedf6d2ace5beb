/*
 * Reads the installed package's version name and code through the application context from
 * Utils.getApp, and returns fallback values when there is no context or the package lookup fails.
 */
package com.telrilor.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用版本信息
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * Null when the library has no application context yet or PackageManager throws; both public
     * getters treat that as missing.
     */
    private static PackageInfo getPackageInfo() {
        Context context = Utils.getApp();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        // An empty string stands for no version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // -1 marks an unknown version code.
        return info == null ? -1 : info.versionCode;
    }
}
