/*
 * Formats and tests numeric strings: it trims trailing fractional zeros and a bare trailing dot,
 * and checks whether a string parses to zero.
 */
package com.telrilor.library.utils;

import android.text.TextUtils;

/**
 * 数字字符串处理
 */
public class NumberUtils {

    private NumberUtils() {
    }

    /**
     * 去掉小数末尾的 0 和小数点，如 "12.50" 得到 "12.5"，"12.00" 得到 "12"
     */
    public static String subZeroAndDot(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Only strings with a dot after the first character are trimmed, so "100" keeps its zeros.
        if (s.indexOf(".") > 0) {
            // Example: "12.00" becomes "12." here, and the next step drops the dot.
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * 是否为 0（"0"、"0.00" 等）；不是数字时返回 false
     */
    public static boolean isZero(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            // "-0" and "0.00" both compare equal to zero.
            return Double.parseDouble(s) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
