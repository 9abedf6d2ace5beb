/*
 * Wraps android.util.Log at five levels and writes only while LibConfig.isDebug() returns true.
 * The flag is checked on every call.
 */
package com.priberio.lib.utils.log;

import android.util.Log;

import com.priberio.lib.LibConfig;

/**
 * Description: 日志输出，只在 LibConfig.isDebug() 时输出
 */
public class LibLog {

    /**
     * Writes at verbose level.
     */
    public static void print(String tag, String msg) {
        if (LibConfig.isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (LibConfig.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (LibConfig.isDebug()) {
            Log.i(tag, msg);
        }
    }

    /**
     * Despite its name, this writes at warning level.
     */
    public static void log(String tag, String msg) {
        if (LibConfig.isDebug()) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (LibConfig.isDebug()) {
            Log.e(tag, msg);
        }
    }
}
