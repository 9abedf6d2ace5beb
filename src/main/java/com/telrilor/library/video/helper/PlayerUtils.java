/*
 * Static helpers for the player: finding the Activity behind a Context, converting dp to pixels,
 * and formatting millisecond times for display.
 */
package com.telrilor.library.video.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.TypedValue;

import java.util.Formatter;
import java.util.Locale;

/**
 * 播放器工具
 */
public class PlayerUtils {

    private PlayerUtils() {
    }

    /**
     * 从 Context（可能被 ContextWrapper 包装）中找到 Activity，找不到返回 null
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            // Unwraps one ContextWrapper layer per call until an Activity or a non-wrapper is
            // reached, so a themed wrapper around an Activity still yields that Activity.
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static int dp2px(Context context, float dpValue) {
        // Scales by the display density, then truncates toward zero: 6dp at density 2.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 毫秒转为 "mm:ss" 或 "h:mm:ss"
     */
    public static String stringForTime(int timeMs) {
        // Integer division drops the milliseconds; 3725000 gives 1:02:05, while 65000 gives 01:05
        // because the hour field appears only when nonzero.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
