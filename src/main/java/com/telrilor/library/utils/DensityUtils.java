/*
 * Converts between dp and px using the display density of the app's resources, or of the system
 * resources when the library has no context, and reports the screen size in pixels.
 */
package com.telrilor.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 尺寸换算与屏幕尺寸
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * The fallback to Resources.getSystem lets conversions work before Utils has an application.
     */
    private static float density() {
        if (Utils.getApp() != null) {
            return Utils.getApp().getResources().getDisplayMetrics().density;
        }
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; example: 10 dp
        // at density 2.75 gives 27.5 + 0.5, truncated to 28 px.
        return (int) (dpValue * density() + 0.5f);
    }

    public static int dp2px(float dpValue) {
        return dip2px(dpValue);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / density() + 0.5f);
    }

    /**
     * 屏幕宽高（px）
     */
    public static Point getScreenSize() {
        Point point = new Point();
        if (Utils.getApp() != null) {
            WindowManager windowManager = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getSize(point);
                return point;
            }
        }
        // System metrics are used when there is no context or WindowManager.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        point.set(metrics.widthPixels, metrics.heightPixels);
        return point;
    }
}
