/*
 * Refreshes the chat socket address when the app state changes, but only if the app is active, a
 * user is logged in, the account is a distributor account and chat is open. It counts whole hours
 * since the last sync time, or since the 1970 default when none is stored. Past 24 hours it asks
 * the server for a new address asynchronously through ImApi. The OkHttp callback stores the
 * returned address and a fresh sync time both in AppStatusManager and in kv_config, then flags a
 * user change and reconnects the socket. Errors in either stage are only logged.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.utils.DateUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * App状态改变时，处理的事件
 **/
public class AppStatusDidChangeHandler extends AbstractEventHandler {

    private static final String TAG = "AppStatusDidChangeHandl";

    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {
            //是否处于活跃状态
            boolean appActive = AppStatusManager.appActive;

            //用户是否登录
            boolean userLogin = AppStatusManager.userLogin;

            //同步时间
            final String syncTime = StringUtil.isBlank(AppStatusManager.syncTime) ? "1970-01-01 00:00:00" : AppStatusManager.syncTime;

            //聊天室IP服务
            String chatServerIP = AppStatusManager.getChatServerIp();

            //是否分销账号
            boolean distributorAccount = AppStatusManager.distributorAccount;

            //聊天室是否打开
            boolean isChatOpen = AppStatusManager.chatOpen;

            // 判断App是否处于活跃，判断用户是否登录，判断是否分销账号，判断聊天室是否开启
            if (appActive && userLogin && distributorAccount && isChatOpen) {

                //读取最后登录用户ID
                String userId = ConfigHelper.getConfigKey("USER_ID");

                Date prevSyncTime = DateUtils.parseDate(syncTime, DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());

                // Integer division floors to whole hours. For example, 24 h 59 min gives 24, which
                // fails hours>24, so a refresh needs at least 25 full hours. With the 1970
                // default, any current time passes.
                long hours = (System.currentTimeMillis() - prevSyncTime.getTime())/3600000;

                // 距上次同步超过24小时，重新获取socket IP
                if (hours>24){
                    // userId comes from kv_config, not from AppStatusManager. Long.valueOf throws
                    // for a missing or non-numeric value, and the outer catch logs it.
                    Call call = ImApi.fetchImSocketIp(Long.valueOf(userId));
                    // enqueue returns at once and OkHttp runs the callbacks later on its own
                    // thread, outside the outer try. That is why the response path has its own
                    // catch.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onFailure: ",e );
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final ResponseBody body = response.body();
                            String socketAddressStr = body.string();

                            try{
                                JSONObject json = new JSONObject(socketAddressStr);

                                // getBoolean throws when status is missing, which ends in the
                                // catch. A false status leaves the address and sync time
                                // unchanged.
                                if (json.getBoolean("status")){

                                    // The new sync time uses the same pattern that the parse above
                                    // reads, so the next status change can read it back.
                                    String newSyncTime = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());

                                    String data = json.has("data")? json.getString("data"):"";

                                    // A missing or blank data field returns early, and the finally
                                    // still closes the body. The old address and sync time stay,
                                    // so the next status change tries the fetch again.
                                    if(StringUtil.isBlank(data)){
                                        return;
                                    }

                                    // Both memory and kv_config are written.
                                    // AppDidBecomeActiveHandler reloads CHAT_IP and SYNC_TIME from
                                    // kv_config on the next start.
                                    AppStatusManager.CHAT_SERVER_IP = data;
                                    ConfigHelper.setConfig("SYNC_TIME",newSyncTime);
                                    ConfigHelper.setConfig("CHAT_IP",data);

                                    AppStatusManager.syncTime = newSyncTime;

                                    SocketClientManager.setIsChangeUser(true);
                                    // The new address takes effect at once: connect() drops the
                                    // old socket and opens one to the new host.
                                    SocketClientManager.getInstance().connect();
                                }

                            } catch (Exception e){
                                Log.e(TAG,"异常",e);
                            }finally {
                                if(body!=null){
                                    body.close();
                                }
                            }

                        }
                    });
                }  else if(!StringUtil.isBlank(chatServerIP)){

                }
            }

        } catch (Exception e) {
            // Failures before the request is sent are only logged, such as a bad stored id or an
            // unparsable sync time.
            Log.e(TAG, "异常", e);
        }
    }
}
