/*
 * Ends a user session: drops the chat socket, clears the user paths, token, sync time and server
 * IP on AppStatusManager, marks chat closed and the user logged out, blanks the saved config
 * values and logs out of Udesk. An exception at any step is logged and the steps after it are
 * skipped.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import cn.udesk.UdeskHelp;

import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;

import org.json.JSONObject;

public class LogoutHandler extends AbstractEventHandler {
    private static final String TAG = "LogoutHandler";

    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {
            SocketClientManager.getInstance().drop();
            AppStatusManager.urlForUser = null;
            AppStatusManager.urlForUserAvatar = null;
            AppStatusManager.urlForUserDB = null;
            AppStatusManager.accountToken = null;
            AppStatusManager.syncTime = null;
            AppStatusManager.CHAT_SERVER_IP = null;

            AppStatusManager.chatOpen = false;

            // This repeats the login call's argument order with null id and name and both flags
            // false.
            AppStatusManager.updateUserInfo(null, null, false, false);

            // These keys are string literals rather than ConfigHelper constants; every value is
            // blanked except CHAT_OPEN, which is set to "0".
            ConfigHelper.setConfig("USER_ID", "");
            ConfigHelper.setConfig("USER_NAME", "");
            ConfigHelper.setConfig("ACCOUNT_TOKEN", "");
            ConfigHelper.setConfig("DISTRIBUTOR_ACCOUNT", "");
            ConfigHelper.setConfig("SYNC_TIME", "");

            ConfigHelper.setConfig("CHAT_IP", "");
            ConfigHelper.setConfig("CHAT_OPEN", "0");
            ConfigHelper.setConfig("elite_role", "");

            //退出udesk
            UdeskHelp.getInstance().logout();
        } catch (Exception e) {
            Log.e(TAG, "handleEvent: ", e);
        }
    }
}
