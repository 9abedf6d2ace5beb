/*
 * Writes to android.util.Log; debug and info messages depend on a static flag that starts true and
 * is changed by debug(boolean), while error messages are written regardless of the flag.
 */
package com.telrilor.library.utils;

import android.util.Log;

/**
 * 日志工具，debug(false) 后只输出错误日志
 */
public class LogUtilsLib {

    private static final String DEFAULT_TAG = "telrilor_lib";

    private static boolean isDebug = true;

    private LogUtilsLib() {
    }

    public static void debug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf logs a null message as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
