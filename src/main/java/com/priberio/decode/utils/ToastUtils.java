/*
 * Keeps the last toast in a static field and cancels it before showing a new one, so rapid calls
 * replace the message instead of queueing behind it.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示工具：同一时间只显示一条提示
 */
public class ToastUtils {

    private static Toast toast;

    /**
     * 在底部短时间显示提示信息
     */
    public static void showMessage(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    /**
     * 在中间长时间显示扫码内容
     */
    public static void showContent(Context context, String content) {
        show(context, content, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    private static void show(Context context, String text, int duration, int gravity) {
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // Uses the application context so the static field holds no activity after that activity
        // closes, and shows null text as an empty string.
        toast = Toast.makeText(context.getApplicationContext(), text == null ? "" : text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
