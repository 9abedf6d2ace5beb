/*
 * Turns color strings into ARGB ints, adding a leading '#' when it is missing, with fallbacks to a
 * color resource, -1 or white.
 */
package com.telrilor.library.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 颜色字符串解析
 */
public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * 解析 "#rrggbb" 等颜色；为空时用颜色资源 defaultRes，都不可用时返回 -1
     */
    public static int getColorByStr(String color, int defaultRes) {
        // Example: "ff0000" becomes "#ff0000"; an unparseable string falls through to the resource
        // fallback instead of failing.
        try {
            if (!TextUtils.isEmpty(color)) {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (defaultRes != 0 && Utils.getApp() != null) {
                return Utils.getApp().getResources().getColor(defaultRes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the string is empty or unparseable and defaultRes is 0, there is no
        // context, or the resource lookup throws.
        return -1;
    }

    /**
     * 解析颜色，无法解析时为白色
     */
    public static int getColorByStr(String color) {
        try {
            // A null color makes startsWith throw, which is caught like a parse error and yields
            // white.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            e.printStackTrace();
            return Color.WHITE;
        }
    }
}
