/*
 * Reads device and system facts from Build, the context and the telephony service. The language
 * and region helpers share one locale lookup, which falls back to the JVM default.
 */
package com.priberio.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Description: 系统与设备信息
 */
public class SystemUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 系统版本号，如 "10"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统语言，如 "zh"
     */
    public static String getSystemtLanguage(Context context) {
        return getCurrentLocale(context).getLanguage();
    }

    /**
     * 系统地区，如 "CN"
     */
    public static String getLocale(Context context) {
        return getCurrentLocale(context).getCountry();
    }

    /**
     * Picks the first locale of the resource configuration: through the locale list from Android N
     * on, and through the single locale field before that.
     */
    private static Locale getCurrentLocale(Context context) {
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // An empty list falls through to the default locale instead of calling get(0).
                if (!context.getResources().getConfiguration().getLocales().isEmpty()) {
                    return context.getResources().getConfiguration().getLocales().get(0);
                }
            } else {
                return context.getResources().getConfiguration().locale;
            }
        }
        // Reached when the context is null or the locale list is empty.
        return Locale.getDefault();
    }

    /**
     * 设备 IMEI；没有读取手机状态的权限或系统不再提供时返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // A null context throws NullPointerException here, which the RuntimeException catch
            // turns into the empty string.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // getDeviceId can return null, and it throws SecurityException without the
                // phone-state permission; both cases end in the empty string.
                String imei = telephonyManager.getDeviceId();
                if (imei != null) {
                    return imei;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Also returned when the telephony service is unavailable.
        return "";
    }
}
