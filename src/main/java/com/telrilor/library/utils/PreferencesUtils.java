/*
 * Reads and writes strings in the SharedPreferences file named by the static PREFERENCE_NAME,
 * opened through the library's application context; without a context, writes return false and
 * reads return the default.
 */
package com.telrilor.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，文件名由 PREFERENCE_NAME 决定（CommonApplication.initConfig 按环境设置）
 */
public class PreferencesUtils {

    /**
     * Public and mutable; changing it switches which file later calls use, so it must be set
     * before values are stored.
     */
    public static String PREFERENCE_NAME = "lyfmallpreference";

    private PreferencesUtils() {
    }

    private static SharedPreferences getPreferences() {
        Context context = Utils.getApp();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 库尚未初始化（没有 Context）时不写入，返回 false
     */
    public static boolean putString(String key, String value) {
        SharedPreferences settings = getPreferences();
        if (settings == null) {
            return false;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String getString(String key) {
        // A missing key reads as null.
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences settings = getPreferences();
        if (settings == null) {
            return defaultValue;
        }
        return settings.getString(key, defaultValue);
    }
}
