/*
 * Log helper that writes debug and error messages under one fixed tag; String.valueOf turns a null
 * message into "null".
 */
package com.telrilor.library.video.helper;

import android.util.Log;

/**
 * 播放器日志
 */
public class L {

    private static final String TAG = "SuPlayer";

    private L() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
