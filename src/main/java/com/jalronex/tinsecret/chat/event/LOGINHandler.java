/*
 * Sets up per-user state when the app reports a login. It stores the user id, token and optional
 * userKey in StoreHelper, and opens a LitePal database in a directory named from a hash of the
 * user id. It also creates an avatar folder there, records the login in ConfigHelper, and points
 * AppStatusManager at the user's paths. Marking the user logged in and setting urlForUserDB are
 * what let the other chat handlers pass their precondition checks.
 */
package com.jalronex.tinsecret.chat.event;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.common.file.FileUtils;
import com.facebook.react.bridge.ReadableMap;
import com.jalronex.tinsecret.MainApplication;
import com.jalronex.tinsecret.StoreHelper;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sensitive.SensitiveUtils;
import com.jalronex.tinsecret.chat.sql.ConfigHelper;
import com.jalronex.tinsecret.chat.sql.LitePalManager;

import java.io.File;

public class LOGINHandler extends AbstractEventHandler {

    @Override
    public void handleEvent(ReadableMap params) {

        try {
            StoreHelper helper = new StoreHelper(MainApplication.context);
            // The user id comes in as a number; it is read as a long so ids beyond int range stay whole.
            long uid = (long) params.getDouble("userId");
            String username = params.getString("userName");
            String accountToken = params.getString("accountToken");
            String userIdStr = String.valueOf(uid);

            // userKey is written only when it is sent. Otherwise the previously stored value
            // stays.
            if (params.hasKey("userKey")) {
                helper.setString("userKey", params.getString("userKey"));
            }

            String distributorAccount = "";
            if (params.hasKey("distributorAccount")) {
                distributorAccount = params.getString("distributorAccount");
            }
            helper.setString("uid", userIdStr);
            helper.setString("accountToken", accountToken);

            // The same hash of the user id also names the avatar folder that
            // GroupListWillLoadHandler reads from.
            String userDir = Md5Util.toLong(userIdStr).toUpperCase();
            LitePalManager.getInstance().initLitePalDb(userDir, 9);
            try {
                // If the avatar folder cannot be created, the error is logged and login continues.
                FileUtils.mkdirs(new File(getContext().getFilesDir().getPath() + "/" + userDir + "/avatar"));
            } catch (FileUtils.CreateDirectoryException e) {
                e.printStackTrace();
                Log.e("FILE", "创建用户目录失败", e);
            }

            ConfigHelper.setConfig(ConfigHelper.userId, userIdStr);

            ConfigHelper.setConfig(ConfigHelper.userName, username);
            ConfigHelper.setConfig(ConfigHelper.accountToken, accountToken);
            ConfigHelper.setConfig(ConfigHelper.distributorAccount, distributorAccount);

            AppStatusManager.urlForUser =
                    getContext().getFilesDir().getPath() + "/" + userDir;
            AppStatusManager.urlForUserAvatar =
                    AppStatusManager.urlForUser + "/avatar";
            AppStatusManager.urlForUserDB =
                    AppStatusManager.urlForUser + "/imchat.db";
            AppStatusManager.accountToken = accountToken;
            // The distributor flag is true only when distributorAccount is exactly "1". A blank or
            // any other value gives false.
            AppStatusManager.updateUserInfo((long) uid, username, true, StringUtil.isBlank(distributorAccount) ? false : "1".equals(distributorAccount));
            SensitiveUtils.getInstance().init();
        } catch (Exception e) {
            // A failure partway through, such as a missing userName, leaves any steps already done
            // in place.
            Log.e("eventHandler", "异常", e);
        }
    }
}
