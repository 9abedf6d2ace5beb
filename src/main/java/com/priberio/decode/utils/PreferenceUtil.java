/*
 * Wraps one private SharedPreferences file for the SDK. Readers return 0 or "" both when the
 * context is null and when the key is missing, so callers cannot tell these two cases apart.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储，context 为 null 时读取返回默认值、写入不做任何事
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "priberio_decode_prefs";

    /**
     * The key names are public static fields that callers pass to the accessors.
     */
    public static String timeKey = "priberio_imei_time_key";
    public static String imeiKey = "priberio_imei_key";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return getPrefs(context).getLong(key, 0);
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a later read in the same process sees the new value even before it is saved.
            getPrefs(context).edit().putString(key, value).apply();
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            getPrefs(context).edit().putLong(key, value).apply();
        }
    }
}
