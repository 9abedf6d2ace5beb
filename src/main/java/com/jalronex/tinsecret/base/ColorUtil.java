package com.jalronex.tinsecret.base;

import android.graphics.Color;

public class ColorUtil {

    /**
     * A colour is light when its perceived brightness (ITU-R BT.601 weights) is at least half.
     */
    public static boolean isLightColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }
}
