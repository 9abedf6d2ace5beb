/*
 * Decides on each app status change whether the chat socket should be connected. It connects only
 * when the app is active, React Native is mounted, a user is logged in, the account is a
 * distributor and chat is open. If the last server-address sync is two or more whole hours old, it
 * first fetches a fresh address over HTTP and connects from the async callback, after saving the
 * address and sync time to config and AppStatusManager. It disconnects if the app is inactive or
 * chat is closed.
 */
package com.jalronex.tinsecret.chat.event;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.ReadableMap;
import com.jalronex.tinsecret.chat.client.SocketIO;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.ConfigHelper;
import com.jalronex.tinsecret.chat.utils.DateUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class APPSTATUSDIDCHANGEHandler extends AbstractEventHandler {
    /**
     * One client per handler instance; calls are enqueued, so the response callback runs off the
     * calling thread.
     */
    OkHttpClient client = new OkHttpClient();


    @Override
    public void handleEvent(ReadableMap data) {
        try {
            boolean appActive = AppStatusManager.appActive;
            boolean reactNativeMounted = AppStatusManager.reactNativeMounted;
            boolean userLogin = AppStatusManager.userLogin;

            // A blank sync time falls back to the epoch start, which forces a refresh on the next
            // eligible run.
            String syncTime = StringUtil.isBlank(AppStatusManager.syncTime) ? "1970-01-01 00:00:00" : AppStatusManager.syncTime;
            String chatServerIp = AppStatusManager.CHAT_SERVER_IP;

            boolean distributorAccount = AppStatusManager.distributorAccount;
            boolean chatOpen = AppStatusManager.chatOpen;


            if (appActive && reactNativeMounted && userLogin && distributorAccount && chatOpen) {

                String userId = ConfigHelper.getConfigKey("USER_ID");
                Date dSync = DateUtils.parseDate(syncTime, DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                // milliseconds per hour
                long hours = (System.currentTimeMillis() - dSync.getTime()) / 3600000L;
                if (hours > 1) {
                    Request request = new Request.Builder()
                            .url("https://app.example/im/getServerIp/?userId=" + userId)
                            .get()
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            ResponseBody responseBody = response.body();
                            String json = responseBody.string();
                            try {
                                JSONObject jsonObject = new JSONObject(json);

                                boolean status = jsonObject.getBoolean("status");
                                // A false status leaves the stored address and sync time unchanged
                                // and does not connect.
                                if (!status) {
                                    return;
                                }

                                Date curDate = new Date();
                                // Sync time is taken when the response is handled, not when the
                                // request was sent.
                                String syncTime = DateUtils.format(curDate, DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());

                                String ipPort = "";
                                if (jsonObject.has("data")) {
                                    ipPort = jsonObject.getString("data");
                                }


                                if (StringUtil.isBlank(ipPort)) {
                                    return;
                                }


                                AppStatusManager.CHAT_SERVER_IP = ipPort;

                                ConfigHelper.setConfig("SYNC_TIME", syncTime);
                                ConfigHelper.setConfig("CHAT_IP", ipPort);

                                AppStatusManager.syncTime = syncTime;


                                // Connect is called only after the new address and sync time are
                                // saved.
                                SocketIO.getInstance().connect();

                            } catch (Exception e) {
                                Log.e(AbstractEventHandler.TAG, "异常", e);
                            } finally {
                                // Closed in finally so the body is released even when parsing
                                // throws or a check returns early.
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                            }
                        }
                    });
                } else {
                    // Inside the sync window, a connect is tried only if an address is already
                    // known.
                    if (!StringUtil.isBlank(chatServerIp)) {
                        SocketIO.getInstance().connect();
                    }
                }
            } else if (!appActive || !chatOpen) {
                SocketIO.getInstance().disconnect();
            }
        } catch (Exception e) {
            Log.e(AbstractEventHandler.TAG, "异常", e);
        }
    }
}
