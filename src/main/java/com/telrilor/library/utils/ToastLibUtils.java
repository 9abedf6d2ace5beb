/*
 * Shows a short toast through the Application context and cancels the previous one, so rapid calls
 * replace each other rather than queue.
 */
package com.telrilor.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具，可在任意线程调用
 */
public class ToastLibUtils {

    /**
     * Read and written only on the main thread, because calls from other threads repost first.
     */
    private static Toast toast;

    private ToastLibUtils() {
    }

    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg) || Utils.getApp() == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters show on the main thread, where the checks run again.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
