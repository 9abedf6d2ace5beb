/*
 * Static helpers over Android system services. Most take the caller's Context, but
 * SetClipboardData and GetClipboardData fall back to the static application, context or activity
 * fields of MainApplication. The status bar height is read once in the static initialiser. Several
 * lookups catch failure and return a default (0, false or true) instead of throwing.
 */
package com.jalronex.tinsecret.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jalronex.tinsecret.application.MainApplication;

/**
 * System helpers used by the H5 handlers: status bar height, installed apps, clipboard and the
 * notification switch.
 */
public class SystemUtils {

    /**
     * Height of the status bar in pixels, read once from the system resources.
     */
    public static int statusBarHeight = readStatusBarHeight();

    /**
     * Receives the clipboard text once MyClipboardManager delivers it, which may be later than the
     * call.
     */
    public interface Fun {
        void onCallBack(String result);
    }

    private static int readStatusBarHeight() {
        try {
            Resources resources = Resources.getSystem();
            // Looks up the framework's own dimen by name; an id of 0 means it isn't defined,
            // giving 0.
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int Dp2Px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 is 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; any other
            // exception also counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void SetClipboardData(String text) {
        // Prefers MainApplication.application, then MainApplication.context; when both are null
        // nothing is copied and no error is raised.
        Context context = MainApplication.application;
        if (context == null) {
            context = MainApplication.context;
        }
        if (context == null) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Reads the clipboard through MyClipboardManager (deferred to the window on Android Q+).
     */
    public static void GetClipboardData(Context context, final Fun fun) {
        // A non-Activity context is replaced by MainApplication.activity before the read.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null) {
            activity = MainApplication.activity;
        }
        MyClipboardManager.getClipBoardText(activity, new MyClipboardManager.Function() {
            @Override
            public void invoke(String clipboardText) {
                fun.onCallBack(clipboardText);
            }
        });
    }

    /**
     * Whether the app's notifications are switched on.
     */
    public static boolean appSystemNoticeStatus(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // areNotificationsEnabled exists from API 24 (N); on older versions, with a null
            // manager or after an exception, the answer is true.
            if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return manager.areNotificationsEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the system page of this app's notification settings.
     */
    public static void openSystemNotification(Context context) {
        Intent intent = new Intent();
        // From Android O the app's own notification page opens through the package extra; older
        // versions open the app details page through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
