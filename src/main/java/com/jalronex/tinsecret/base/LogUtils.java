/*
 * A gate over android.util.Log: each method logs only while the public static DEBUG flag is true.
 * String.valueOf turns a null message into "null", since Log refuses a null message.
 */
package com.jalronex.tinsecret.base;

import android.util.Log;

/**
 * Log wrapper of the app: every call goes to android.util.Log while DEBUG is on.
 */
public class LogUtils {

    /**
     * Public and mutable, so any caller can switch all logging off at run time.
     */
    public static boolean DEBUG = true;

    private static final String TAG = "tinsecret";

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(Throwable throwable) {
        if (DEBUG) {
            // The throwable's text is the message and Log appends its stack trace.
            Log.i(TAG, String.valueOf(throwable), throwable);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
