/*
 * Runs when the app comes to the foreground. It marks the app active, builds the path of the
 * app-wide database under the app's files directory and installs a SQLiteOpenHelper for it in
 * ConfigHelper, ahead of the config reads that follow. It then restores the last user's session
 * from the kv_config key-value table. When a saved USER_ID exists, its stored token, chat server
 * address, sync time and flags are copied into AppStatusManager's static fields, and per-user
 * paths are derived from the id. A Login event carrying these values is then dispatched through
 * EventProcessor.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;

import org.json.JSONObject;

public class AppDidBecomeActiveHandler extends AbstractEventHandler {

    private static final String TAG = "AppDidBecomeActiveHandl";

    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {
            //app处于前台
            AppStatusManager.appActive = true;
            // 初始化系统目录 并创建数据库
            String urlPath = getContext().getFilesDir().getPath();
            // For example, a files directory of /data/x/files gives the app database path
            // /data/x/files/app.db.
            AppStatusManager.urlForAppDB = new StringBuilder(urlPath).append("/app.db").toString();

            // The helper is at version 1 with no upgrade steps. SQLiteOpenHelper calls onCreate
            // only when the database is first created, and there it makes kv_config with key as
            // the primary key, so each config key holds one value.
            ConfigHelper.appDbHelper = new SQLiteOpenHelper(getContext(), AppStatusManager.urlForAppDB, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // 创建kv_config表来存储全局配置信息
                    db.execSQL("create table if not exists kv_config(key varchar(128) primary key, value varchar(256))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                }
            };

            //获取最后登录用户并进行登录操作
            String userId = ConfigHelper.getConfigKey("USER_ID");

            // 读取全局配置表中的用户配置
            if (!StringUtil.isBlank(userId)) {

                // These values may be absent. Below, chatOpen and distributorAccount are true only
                // for the stored string "1", and null, blank or any other value gives false.
                String accountToken = ConfigHelper.getConfigKey("ACCOUNT_TOKEN");
                String distributorAccount = ConfigHelper.getConfigKey("DISTRIBUTOR_ACCOUNT");
                String syncTime = ConfigHelper.getConfigKey("SYNC_TIME");
                String CHAT_IP = ConfigHelper.getConfigKey("CHAT_IP");
                String chatOpenStr = ConfigHelper.getConfigKey("CHAT_OPEN");

                // Long.parseLong throws NumberFormatException for a non-numeric stored id. That
                // lands in the catch below and skips the rest of the restore and the login.
                AppStatusManager.userId = Long.parseLong(userId);
                AppStatusManager.syncTime = syncTime;
                AppStatusManager.CHAT_SERVER_IP = CHAT_IP;

                // The upper-cased result of Md5Util.toLong on the id goes into urlForUser, under
                // which the user database and avatar paths are built.
                String md5UserID = Md5Util.toLong(userId).toUpperCase();

                AppStatusManager.urlForUser = new StringBuilder(urlPath).append(md5UserID).toString();
                AppStatusManager.urlForUserDB = new StringBuilder(AppStatusManager.urlForUser).append("/imchat.db").toString();
                AppStatusManager.urlForUserAvatar = new StringBuilder(AppStatusManager.urlForUser).append("/avatar").toString();

                AppStatusManager.accountToken = accountToken;
                AppStatusManager.chatOpen = chatOpenStr == null ? false : "1".equals(chatOpenStr);

                AppStatusManager.updateUserInfoNoHandler(Long.parseLong(userId), ConfigHelper.getConfigKey("USER_NAME"), true,
                        StringUtil.isBlank(distributorAccount) ? false : "1".equals(distributorAccount));

                JSONObject loginJsonObj = new JSONObject();
                loginJsonObj.put("userId", Long.valueOf(userId));
                loginJsonObj.put("userName", AppStatusManager.userName);
                loginJsonObj.put("accountToken", AppStatusManager.accountToken);
                loginJsonObj.put("deviceId", AppStatusManager.deviceId);
                loginJsonObj.put("distributorAccount", distributorAccount);

                // EventProcessor builds the Login handler and calls it directly, so it runs on
                // this thread before this method returns.
                EventProcessor.getInstance().handleEvent(EventProcessor.Login, loginJsonObj);

            }

        } catch (Exception e) {
            // Any failure here is only logged, including a bad stored id or a JSON error. The app
            // stays marked active even when the login step is skipped, because that flag is set
            // first.
            Log.e(TAG, "异常", e);
        }
    }
}
