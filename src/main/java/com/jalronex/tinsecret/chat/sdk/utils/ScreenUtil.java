/*
 * Converts dp to pixels with the density of UIUtils' context, rounding to the nearest pixel: 10dp
 * at density 2.75 gives 27.5 + 0.5, which becomes 28.
 */
package com.jalronex.tinsecret.chat.sdk.utils;

/**
 * Screen size conversions.
 */
public class ScreenUtil {

    public static int dip2px(float dipValue) {
        float density = UIUtils.getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }
}
