/*
 * Reads and writes string settings in a kv_config key/value table through appDbHelper, which must
 * be assigned before any call. The static strings are the keys callers pass in.
 */
package com.jalronex.tinsecret.chat.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigHelper {

    public static SQLiteOpenHelper appDbHelper;

    public static String userId = "USER_ID";
    public static String userName = "USER_NAME";
    public static String accountToken = "ACCOUNT_TOKEN";

    public static String distributorAccount ="DISTRIBUTOR_ACCOUNT";
    public static String syncTime = "SYNC_TIME";
    public static String chatOpen = "CHAT_OPEN";


    public static String getConfigKey(String key) {
        Cursor cursor = null;
        String result = null;
        try {
            SQLiteDatabase db = appDbHelper.getReadableDatabase();
            cursor = db.query("kv_config", new String[]{"*"}, "key=?", new String[]{key}, null, null, null);

            // Only the first matching row is read; no match leaves result null.
            if (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                result = value;
            }
        }
        // Errors are not logged; the value read so far is returned
        catch (Exception e) {
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static void setConfig(String key, String value) {
        SQLiteDatabase db = appDbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);

        // Updates first and inserts only when no row had the key. The first setConfig(syncTime,
        // "x") inserts, and a second call overwrites that row. Database errors here are not caught
        // and reach the caller.
        int row = db.update("kv_config", cv, "key=?", new String[]{key});
        if (row == 0) {
            db.insert("kv_config", null, cv);
        }
    }
}
