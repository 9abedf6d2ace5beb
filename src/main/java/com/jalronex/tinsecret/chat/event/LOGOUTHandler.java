/*
 * Undoes the login state. It drops the socket connection, clears the user paths, token, sync time
 * and server address in AppStatusManager, and marks the user logged out. It also blanks the stored
 * identity keys in ConfigHelper and StoreHelper. After it runs, handlers that check for a login or
 * a database path throw at their checks and write nothing.
 */
package com.jalronex.tinsecret.chat.event;

import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.jalronex.tinsecret.MainApplication;
import com.jalronex.tinsecret.StoreHelper;
import com.jalronex.tinsecret.chat.client.SocketIO;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.ConfigHelper;

public class LOGOUTHandler extends AbstractEventHandler {

    public static final String TAG = LOGOUTHandler.class.getName() + "TAG";

    @Override
    public void handleEvent(ReadableMap params) {

        try {
            SocketIO.getInstance().drop();
            AppStatusManager.urlForUser = null;
            AppStatusManager.urlForUserAvatar = null;
            AppStatusManager.urlForUserDB = null;
            AppStatusManager.accountToken = null;
            AppStatusManager.syncTime = null;
            AppStatusManager.CHAT_SERVER_IP = null;
            AppStatusManager.chatOpen = false;
            AppStatusManager.reactNativeMounted = false;
            AppStatusManager.updateUserInfo(null, null, false,false);
            // These literal keys have to match the ConfigHelper constants LOGINHandler writes
            // with, or the stored values are not cleared.
            ConfigHelper.setConfig("USER_ID", "");
            ConfigHelper.setConfig("USER_NAME", "");
            ConfigHelper.setConfig("ACCOUNT_TOKEN", "");
            ConfigHelper.setConfig("DISTRIBUTOR_ACCOUNT", "");
            ConfigHelper.setConfig("SYNC_TIME", "");
            ConfigHelper.setConfig("CHAT_IP", "");
            // The chat-open flag is reset to "0" rather than blanked.
            ConfigHelper.setConfig("CHAT_OPEN", "0");
            StoreHelper helper = new StoreHelper(MainApplication.context);
            helper.setString("uid", "");
            helper.setString("userKey", "");
            helper.setString("accountToken", "");
        } catch (Exception e) {
            // If a step throws, every step after it is skipped.
            Log.e(TAG, "handleEvent: ", e);
        }
    }

}
