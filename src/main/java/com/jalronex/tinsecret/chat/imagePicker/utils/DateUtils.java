/*
 * Formats a video length in milliseconds as a clock label.
 */
package com.jalronex.tinsecret.chat.imagePicker.utils;

import java.util.Locale;

/**
 * Duration labels of videos.
 */
public class DateUtils {

    /**
     * Milliseconds as "mm:ss" (or "h:mm:ss" from one hour).
     */
    public static String timeParse(long duration) {
        // Rounds to the nearest second: 3,725,400 ms gives 3725 s, i.e. 1 h 2 min 5 s, "1:02:05";
        // 59,500 ms rounds up to 60 s, "01:00".
        long totalSeconds = Math.round(duration / 1000.0);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
