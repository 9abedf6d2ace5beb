/*
 * Reads and writes string settings in the kv_config table of the app database held by appDbHelper,
 * which must be assigned before any call. getConfigKey returns the first matching value or null.
 * setConfig updates in place or inserts, so a key written only through it maps to one row. The
 * boolean and background helpers read per-user keys built from AppStatusManager.userId and fall
 * back to fixed defaults when no user or no value is present.
 */
package com.jalronex.tinsecret.chat.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.common.ConfigKey;

public class ConfigHelper {

    public static SQLiteOpenHelper appDbHelper;

    public static String userId = "USER_ID";

    public static String syncTime = "SYNC_TIME";

    public static String chatOpen = "CHAT_OPEN";

    public static String distributorAccount = "DISTRIBUTOR_ACCOUNT";

    public static String accountToken = "ACCOUNT_TOKEN";

    public static String userName = "USER_NAME";

    public static String getConfigKey(String key) {
        String value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = appDbHelper.getReadableDatabase();
            // Errors here, including an unset appDbHelper, are swallowed, so callers get null just
            // as for a missing key.
            cursor = database.query("kv_config", new String[]{"*"}, "key=?", new String[]{key}, null, null, null);
            while (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
                break;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return value;
    }

    public static void setConfig(String key, String value) {
        SQLiteDatabase db = appDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Updates first and inserts only when no row matched, giving an upsert without relying on
        // a unique constraint.
        int cnt = db.update("kv_config", values, "key=?", new String[]{key});
        if (cnt == 0) {
            db.insert("kv_config", null, values);
        }
    }

    public static boolean isCustomerService() {
        // A null result means the role is unset, which counts as not customer service.
        String elite_role = getConfigKey(ConfigKey.ELITE_ROLE);
        // 角色值 2 表示客服
        if (elite_role != null && String.valueOf(2).equals(elite_role)) {
            return true;
        }
        return false;
    }

    public static boolean isVoice() {
        if(AppStatusManager.userId == null){
            return false;
        }
        String keyVoice = getConfigKey(ConfigKey.getVoice(AppStatusManager.userId));
        if(TextUtils.isEmpty(keyVoice)){
            return false;
        }
        return "1".equals(keyVoice)?true:false;
    }
    public static boolean isVibrator() {
        if(AppStatusManager.userId == null){
            // Unlike isVoice, an unknown user or an empty value defaults to true here.
            return true;
        }
        String keyVibrator = getConfigKey(ConfigKey.getVibrator(AppStatusManager.userId));
        if(TextUtils.isEmpty(keyVibrator)){
            return true;
        }
        return "1".equals(keyVibrator)?true:false;
    }

    public static String getBackground() {
        if(AppStatusManager.userId == null){
            return null;
        }
        String background = getConfigKey(ConfigKey.getBackground(AppStatusManager.userId));
        if(TextUtils.isEmpty(background)){
            return null;
        }
        return background;
    }
}
