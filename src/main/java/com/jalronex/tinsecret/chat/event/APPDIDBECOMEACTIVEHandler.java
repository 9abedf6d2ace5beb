/*
 * Restores a saved session when the app becomes active. It marks the app active and opens the
 * app-wide key/value config database under the files directory. If a USER_ID is stored, it copies
 * the stored token, chat server address, sync time and flags into AppStatusManager's static fields
 * and builds per-user paths. It then forwards a "login" event through EventProcessor with the
 * user's identity. Any exception, such as a non-numeric stored id, is logged and ends the handler
 * with whatever state was already set.
 */
package com.jalronex.tinsecret.chat.event;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.MainApplication;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.ConfigHelper;

public class APPDIDBECOMEACTIVEHandler extends AbstractEventHandler {
    @Override
    public void handleEvent(ReadableMap map) {
        try {
            // Set before anything else, so the app counts as active even if reading config or
            // parsing later fails.
            AppStatusManager.appActive = true;

            String basePathForApp = getContext().getFilesDir().getPath();

            String urlForAppDB = basePathForApp + "/app.db";
            AppStatusManager.urlForAppDB = urlForAppDB;

            // A new helper replaces ConfigHelper.appDbHelper on every activation; with version 1
            // and an empty onUpgrade, the kv_config table is only created when the database file
            // is new.
            ConfigHelper.appDbHelper = new SQLiteOpenHelper(MainApplication.context, urlForAppDB, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase sqLiteDatabase) {
                    sqLiteDatabase.execSQL("create table if not exists kv_config(key varchar(128) primary key, value varchar(256))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

                }

            };


            String userId = ConfigHelper.getConfigKey("USER_ID");
            // With no stored user the handler stops here: the app is active and the config helper
            // is set, but no session fields change and no login event fires.
            if (StringUtil.isBlank(userId)) {
                return;
            }


            String accountToken = ConfigHelper.getConfigKey("ACCOUNT_TOKEN");
            String distributorAccount = ConfigHelper.getConfigKey("DISTRIBUTOR_ACCOUNT");
            String syncTime = ConfigHelper.getConfigKey("SYNC_TIME");
            String chatServerIp = ConfigHelper.getConfigKey("CHAT_IP");
            String chatOpen = ConfigHelper.getConfigKey("CHAT_OPEN");


            AppStatusManager.userId = Long.parseLong(userId);
            AppStatusManager.syncTime = syncTime;
            AppStatusManager.CHAT_SERVER_IP = chatServerIp;
            // The per-user path is the upper-cased Md5Util.toLong result of the id appended
            // directly to the files path; the user database and avatar folder below sit under it.
            AppStatusManager.urlForUser = basePathForApp + Md5Util.toLong(userId).toUpperCase();

            AppStatusManager.urlForUserDB = AppStatusManager.urlForUser + "/imchat.db";
            AppStatusManager.urlForUserAvatar = AppStatusManager.urlForUser + "/avatar";
            AppStatusManager.accountToken = accountToken;

            // Chat is open only when the stored value is exactly "1"; a missing key or any other
            // value turns it off.
            if (chatOpen != null) {
                AppStatusManager.chatOpen = "1".equals(chatOpen);
            } else{
                AppStatusManager.chatOpen = false;
            }

            String userName = ConfigHelper.getConfigKey("USER_NAME");
            // Distributor status is true only for a stored "1"; blank or any other value gives
            // false.
            AppStatusManager.updateUserInfos(Long.parseLong(userId), userName, true, StringUtil.isBlank(distributorAccount) ? false : "1".equals(distributorAccount));

            WritableMap appStatusDataMap = new WritableNativeMap();
            // The id is parsed again as a long and sent as a number, so ids beyond int range
            // still reach the login event.
            appStatusDataMap.putDouble("userId", Long.parseLong(userId));
            appStatusDataMap.putString("userName", AppStatusManager.userName);
            appStatusDataMap.putString("accountToken", AppStatusManager.accountToken);
            appStatusDataMap.putString("deviceId", AppStatusManager.deviceId);
            appStatusDataMap.putString("distributorAccount", distributorAccount);
            // Dispatch is synchronous through the singleton, so the login handler runs before this
            // method returns.
            EventProcessor.getInstance().handleEvent("login", appStatusDataMap);
        } catch (Exception e) {
            Log.e(AbstractEventHandler.TAG, "异常", e);
        }
    }
}
