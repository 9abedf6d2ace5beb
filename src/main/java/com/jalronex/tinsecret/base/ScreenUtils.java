/*
 * Screen-size and visibility helpers for deciding whether a view in a scrolling list should play,
 * all static since the constructor throws.
 */
package com.jalronex.tinsecret.base;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕工具
 */
public class ScreenUtils {

    private ScreenUtils(){
        throw new UnsupportedOperationException("oh, no!");
    }

    /**
     * Get screen's width and height.
     *
     */
    public static Point getScreenWH(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * 是否在可播放区间
     */
    public static boolean isPlayRange(View iv, View listview) {
        // Example: with the list at y 200 and 1000 high, and the view 400 high, the view's top y
        // must lie between -200 and 1100.
        if (iv == null || listview == null) {
            return false;
        }

        int[] location = new int[2];
        iv.getLocationOnScreen(location);
        int y = location[1]; // iv y轴位置

        int[] location1 = new int[2];
        listview.getLocationOnScreen(location1);
        int listy = location1[1]; // recyclerview y轴位置

        // iv 的 y 轴位置落在 recyclerview 的纵向范围内（按 iv 高度修正）时, 在可播放区间
        return (y >= (listy - iv.getHeight()) && y <= (listy + listview.getHeight() - iv.getHeight()/4));
    }
    /**
     * 获取播放条件
     * 返回控件可见部分占其高度的百分比，不可见时返回0
     */
    public static int isPlayCondition(View view){
        if (view == null) {
            return 0;
        }
        Rect rect = new Rect();
        //获取控件到其父布局边缘的Rect
        view.getLocalVisibleRect(rect);
        int top = rect.top; //控件顶部到其父布局边缘的偏移
        int bottom = rect.bottom; //控件底部到其父布局边缘的偏移
        // A negative top or a zero bottom returns 0 before h is used as a divisor.
        if (top < 0 || bottom == 0) {
            return 0;
        }
        int h = view.getHeight();
        // Equals (bottom - top) / h as a truncated percent; a 400-high view with top 100 and
        // bottom 400 gives 75.
        return (int)((1 - (top/(float)h + (h-bottom)/(float)h)) * 100);
    }

    public static int widthPixels = -1;
}
