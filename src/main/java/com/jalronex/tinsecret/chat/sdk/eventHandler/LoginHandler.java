/*
 * Prepares local state for the user named in a login event and then starts the chat socket. It
 * turns the user id into a per-user folder name, creates that folder's avatar directory, opens the
 * user's database, saves the credentials through ConfigHelper, and sets paths, token and user info
 * on the static AppStatusManager that other handlers read, such as urlForUserDB checked by the
 * lesson sync handler. The socket connect is queued last, on a pool thread, after all of that
 * state is set.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ChatDBManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.sensitive.SensitiveUtils;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class LoginHandler extends AbstractEventHandler {
    private static final String TAG = "LoginHandler";

    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {
            long userId = jsonParam.getLong("userId");
            String userName = jsonParam.getString("userName");
            String accountToken = jsonParam.getString("accountToken");
            String userIdStr = String.valueOf(userId);
            String distributorAccount = "";
            // distributorAccount is optional and stays "" when absent.
            if (jsonParam.has("distributorAccount")) {
                distributorAccount = jsonParam.getString("distributorAccount");
            }

            // The folder name is the upper-cased result of Md5Util.toLong on the user id string.
            String userPath = Md5Util.toLong(userIdStr).toUpperCase();

            try {
                // A failure to create the directory is only logged, and login goes on.
                FileUtils.mkdirs(new File(getContext().getFilesDir().getPath() + "/" + userPath + "/avatar"));
            } catch (FileUtils.CreateDirectoryException e) {
                e.printStackTrace();
                android.util.Log.e("FILE", "创建用户目录失败", e);
            } catch (Exception e) {
                android.util.Log.e(TAG, "创建用户目录失败 ", e);
            }

            // The database is opened only when ChatDBManager already has a database path;
            // otherwise this step is skipped and the rest still runs.
            if (ChatDBManager.getInstance().getDbPath() != null) {
                ChatDBManager.getInstance().initLitePalDb(userPath, 19);
            }
            ConfigHelper.setConfig(ConfigHelper.userId, userIdStr);
            ConfigHelper.setConfig(ConfigHelper.userName, userName);
            ConfigHelper.setConfig(ConfigHelper.accountToken, accountToken);
            ConfigHelper.setConfig(ConfigHelper.distributorAccount, distributorAccount);

            // All per-user paths sit under the app's files directory: for folder X, avatars go in
            // files/X/avatar and the database is files/X/imchat.db.
            AppStatusManager.urlForUser = getContext().getFilesDir().getPath() + "/" + userPath;
            AppStatusManager.urlForUserAvatar = AppStatusManager.urlForUser + "/avatar";
            AppStatusManager.urlForUserDB = AppStatusManager.urlForUser + "/imchat.db";
            AppStatusManager.accountToken = accountToken;

            // The distributor flag is true only when the stored value is exactly "1"; blank or any
            // other value gives false.
            AppStatusManager.updateUserInfo(userId, userName, true, !StringUtil.isBlank(distributorAccount) && "1".equals(distributorAccount));
            // Voice, vibration and background settings are reloaded from ConfigHelper.
            AppStatusManager.voice = ConfigHelper.isVoice();
            AppStatusManager.vibrator = ConfigHelper.isVibrator();
            AppStatusManager.background = ConfigHelper.getBackground();

            SensitiveUtils.getInstance().init(); //初始化敏感词

            // The connect runs on a pool thread after a one-second sleep; if the sleep is
            // interrupted the exception is printed and connect still runs.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SocketClientManager.getInstance().connect();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }
}
