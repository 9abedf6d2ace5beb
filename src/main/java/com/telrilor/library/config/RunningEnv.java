/*
 * Static helpers that report facts about the running device and app: screen metrics, camera
 * preview sizes, uptime, free storage, installed packages, the install channel and a device id.
 * All state sits in static fields shared by every caller: one DisplayMetrics object refreshed on
 * each metrics call, the last accepted click time, and lazily cached channel and device id
 * strings. The lazy lookups take their Context from Utils.getApp(), so that must be usable before
 * they run. Nothing is synchronized, so concurrent first calls may each repeat a lookup.
 */
package com.telrilor.library.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.telrilor.library.utils.AppUtils;
import com.telrilor.library.utils.DeviceUtils;
import com.telrilor.library.utils.PreferencesUtils;
import com.telrilor.library.utils.StringUtils;
import com.telrilor.library.utils.Utils;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.util.List;

public class RunningEnv {

    private static final String TAG = "RunningEnv";
    /**
     * A single shared instance that every getDisplayMetrics call overwrites, so an object returned
     * earlier changes under its holder.
     */
    private static final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    /**
     * Time in ms of the last click that isFastDoubleClick let through; it starts at 0, so the
     * first call is never treated as fast.
     */
    private static long lastClickTime;

    public static final String MODEL_NUMBER = android.os.Build.MODEL;
    public static final String DISPLAY_NAME = android.os.Build.DISPLAY;
    public static final String OS_VERSION = android.os.Build.VERSION.RELEASE;
    public static final String APP_VERSION = AppUtils.getAppVersionName();
    public static final int APP_VERSION_Code = AppUtils.getAppVersionCode();
    private static WindowManager windowMgr;
    /**
     * Cache for getDeviceId; an empty value means it is not yet resolved.
     */
    private static String deviceId = "";

    public static DisplayMetrics getDisplayMetrics() {
        if (null == windowMgr) {
            windowMgr = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowMgr.getDefaultDisplay();
        // Refreshes the shared metrics from the current default display, so each call reflects the
        // present size, for example after rotation.
        display.getMetrics(mDisplayMetrics);
        return mDisplayMetrics;
    }

    /**
     * 获取系统支持的分辨率
     */
    public static List<Camera.Size> getSupportedPreviewSizes(Camera camera) {
        /*
         * camera -打开相机成功时返回的实例 Camera.Parameters 存储信息非常详细 相机的参数信息
         */
        Camera.Parameters parameters = camera.getParameters();
        // 获取系统支持的分辨率
        return parameters.getSupportedPreviewSizes();
    }

    /**
     * * Get the screen width in pixels
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * * 获取分辨率高度
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * 开机后运行的秒数，最小为1
     */
    public static long getRunTimes() {
        // Whole seconds since boot, truncated; 900 ms gives 0, which is reported as 1.
        long runtimes = SystemClock.elapsedRealtime() / 1000;
        return runtimes == 0 ? 1 : runtimes;
    }

    /**
     * 快速点击判断
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Inside 500 ms the click is rejected and lastClickTime is left alone, so taps at 0, 200,
        // 400 and 600 ms give false, true, true, false.
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 判断app是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        //获取PackageManager 包管理器
        final PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = false;
        // An unknown package makes getApplicationInfo throw NameNotFoundException, which is caught
        // below and yields false.
        try {
            //判断程序是否安装的关键代码
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            //有ApplicationInfo表示包名字存在 否则不存在。
            if (applicationInfo != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
            e.printStackTrace();
        }
        return isInstalled;
    }

    public static boolean enoughSpaceOnPhone(long updateSize) {
        // The comparison is strict, so free bytes exactly equal to updateSize count as not enough.
        return getRealSizeOnPhone() > updateSize;
    }

    public static long getRealSizeOnPhone() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize(); // 一个扇区的大小
        long totalBlocks = stat.getAvailableBlocks(); // 可用的扇区数量
        // Available blocks, not total, times block size gives free bytes; 1000 blocks of 4096
        // bytes give 4,096,000.
        return totalBlocks * blockSize;
    }

    public static boolean enoughSpaceOnSdCard(long updateSize) {
        String storageState = Environment.getExternalStorageState();
        // Without mounted external storage the answer is false, and the size is never queried.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            return updateSize < getRealSizeOnSdcard();
        }
        return false;
    }

    public static long getRealSizeOnSdcard() {
        File sdcardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }

    private static String channel = "";

    /**
     * 获取渠道标识
     */
    public static String getPlatformChannel() {
        // The channel is read once and then cached; if the reader returns null or empty, the next
        // call reads it again.
        if (TextUtils.isEmpty(channel)) {
            channel = WalleChannelReader.getChannel(Utils.getApp());
            return channel;
        }
        return channel;
    }

    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        try {
            // The lookup order is the cached value, then DeviceUtils, then the id saved in
            // preferences, then a new UUID.
            if (!StringUtils.isEmpty(deviceId)) return deviceId;
            deviceId = DeviceUtils.getDeviceId();
            if (!StringUtils.isEmpty(deviceId)) return deviceId;
            deviceId = PreferencesUtils.getString("DeviceId");
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = StringUtils.gainUUID();
            }
            // Only the preference and UUID paths reach this line; an id from DeviceUtils is
            // returned above and never written here.
            PreferencesUtils.putString("DeviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

}
