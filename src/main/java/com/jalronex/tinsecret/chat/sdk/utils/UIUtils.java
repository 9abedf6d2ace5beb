/*
 * Holds the Context the chat helpers use for resources, density and toasts, plus one Handler on
 * the main looper. init() sets the context. Until then, getContext() falls back to
 * MainApplication.application.
 */
package com.jalronex.tinsecret.chat.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalronex.tinsecret.application.MainApplication;

/**
 * Resource, size and toast helpers for the chat part. Toasts may be asked for from network
 * threads, so they are always shown on the main thread.
 */
public class UIUtils {

    /**
     * The application context is kept when available, so this static field does not hold an
     * Activity.
     */
    private static Context context;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null argument is ignored and the previous context stays.
     */
    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        // If neither init() nor MainApplication has supplied one, this returns null, and getString
        // or dip2Px would then throw.
        if (context == null && MainApplication.application != null) {
            context = MainApplication.application;
        }
        return context;
    }

    public static String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    public static int dip2Px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static Handler getMainThreadHandler() {
        return mainHandler;
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void showToast(final Context ctx, final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Context c = ctx != null ? ctx : getContext();
                Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted, since
        // Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }
}
