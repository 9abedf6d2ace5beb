package com.jalronex.tinsecret.chat.imagePicker.utils;

/**
 * Guards against double taps.
 */
public class DoubleUtils {

    private static final long TIME = 800;
    private static long lastClickTime;

    /**
     * True when called again within 800 ms of the previous call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
