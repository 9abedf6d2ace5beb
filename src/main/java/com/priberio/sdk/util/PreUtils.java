/*
 * Reads and writes typed values in the app's default SharedPreferences, plus one long stored under
 * a key built from device brand and model. Getters return defaults for missing keys: 0 for int and
 * long values, an empty string for strings and true for booleans. Setters write with commit. The
 * long and string methods and both boolTime methods do nothing, or return 0 or null, when the
 * context is null. All methods except the two boolTime ones are synchronized on the class.
 */
package com.priberio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priberio.sdk.common.Constants;

public class PreUtils {

    /**
     * For brand "X" and model "Y" the key is "X_YBOOL_TIME_KEY", with no separator before BOOL.
     */
    private static final String BOOL_TIME_KEY = Constants.brand + "_" + Constants.model + "BOOL_TIME_KEY";


    public static long getBoolTime(Context context) {
        // Stays 0 when the context is null or no value has been saved.
        long boolTime = 0;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolTime = prefs.getLong(BOOL_TIME_KEY, 0);
        }
        return boolTime;
    }

    public synchronized static int getSettingIntValue(Context context, String key) {
        int result = 0;
        // No null check here, so the context must be non-null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        result = prefs.getInt(key, 0);
        return result;
    }

    public synchronized static long getSettingLongValue(Context context, String key) {
        long result = 0;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            result = prefs.getLong(key, 0);
        }
        return result;
    }

    public synchronized static String getSettingStringValue(Context context, String key) {
        String result = null;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Missing keys read as an empty string, so null is returned only for a null context.
            result = prefs.getString(key, "");
        }
        return result;
    }

    public synchronized static boolean getSettingValue(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as true; the context must be non-null.
        return prefs.getBoolean(key, true);
    }

    public static void saveBoolTime(Context context, long boolTime) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(BOOL_TIME_KEY, boolTime) ;
            // commit writes synchronously on the calling thread; its success result is ignored.
            editor.commit();
        }
    }

    public synchronized static void setSettingIntValue(Context context, String key, int value) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
        }
    }

    public synchronized static void setSettingLongValue(Context context, String key, long value) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
        }
    }

    public synchronized static void setSettingStringValue(Context context, String key, String value) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
        }
    }

    public synchronized static void setSettingValue(Context context, String key, boolean value) {
        // Needs a non-null context, unlike the other setters.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }


}
