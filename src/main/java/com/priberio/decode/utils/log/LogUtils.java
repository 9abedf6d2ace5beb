/*
 * Writes warning and error messages to the Android log, framed by "### " markers, and drops them
 * whenever SDKConfig.isShowLog is false.
 */
package com.priberio.decode.utils.log;

import android.util.Log;

import com.priberio.decode.configuration.SDKConfig;

public class LogUtils {

    public static void warn(String tag, String log) {
        if (SDKConfig.isShowLog) {
            Log.w(tag, "### " + log + " ###");
        }
    }

    public static void error(String tag, String log) {
        if (SDKConfig.isShowLog) {
            Log.e(tag, "### " + log + " ###");
        }
    }


}
