/*
 * Reads and writes long and string values in one private preferences file named
 * priberio_lib_prefs. A null context makes reads return the default and makes writes do nothing.
 */
package com.priberio.lib.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: SharedPreferences 读写；context 为 null 时读取返回默认值、写入不做任何事
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "priberio_lib_prefs";

    /**
     * The file is looked up by name on every call, so all methods share the same store.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null) {
            return defValue;
        }
        // The default is also returned when the key is absent. A key stored under another type
        // makes this throw ClassCastException.
        return getPrefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right afterwards sees the new value.
            getPrefs(context).edit().putLong(key, value).apply();
        }
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            getPrefs(context).edit().putString(key, value).apply();
        }
    }
}
