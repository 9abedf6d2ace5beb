/*
 * Holds the chat SDK's process-wide session state in static fields: login identity, app and chat
 * visibility, notification preferences and server endpoints. The setters for activity, chat
 * visibility and user info store the value first and then raise an "AppStatusDidChange" event with
 * an empty JSON payload, so listeners read the new values from these fields rather than from the
 * event. The voice, vibration and background setters instead persist a per-user row through
 * ConfigHelper, keyed by the current userId, so userId must be set before they are called.
 */
package com.jalronex.tinsecret.chat.sdk.common;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

import org.json.JSONObject;

public class AppStatusManager {

    /**
     * Takes whatever ImApi.socketUrl holds when this class is initialized.
     */
    public static final String RN_SERVER = ImApi.socketUrl;
    public static boolean appActive = false;//应用是否活跃
    public static String urlForUser = null;
    public static String urlForUserAvatar = null;
    public static String urlForUserDB = null;
    public static String urlForAppDB = null;
    public static Long userId = null;
    public static String userName = null;
    public static String accountToken = null;
    public static String deviceId = null;
    public static boolean distributorAccount = false;
    public static boolean userLogin = false;
    public static String syncTime = "";
    public static boolean chatOpen = false;
    public static boolean voice = true;
    public static boolean vibrator = false;
    public static String background = null;

    public static String CHAT_SERVER_IP = "";
    public static final int CHAT_SERVER_PORT = 9998;
    public static String CHAT_LESSON_SERVER_IP = "chatroom.example";
    public static int CHAT_LESSON_SERVER_PORT = 80;
    public static String CHAT_LESSON_SERVER_ROOMID = "";
    public static final int version = 2;

    public static void setAppActive(boolean appActive) {
        AppStatusManager.appActive = appActive;
        EventProcessor.getInstance().handleEvent("AppStatusDidChange", new JSONObject());
    }

    public static void setChatOpen(boolean chatOpen) {
        AppStatusManager.chatOpen = chatOpen;
        EventProcessor.getInstance().handleEvent("AppStatusDidChange", new JSONObject());
    }

    public static void updateUserInfo(Long userId1, String userName1, boolean userLogin1, boolean distributorAccount1) {
        userId = userId1;
        userName = userName1;
        userLogin = userLogin1;
        distributorAccount = distributorAccount1;
        EventProcessor.getInstance().handleEvent("AppStatusDidChange", new JSONObject());
    }

    /**
     * Makes the same assignments as updateUserInfo but raises no AppStatusDidChange event, for
     * callers that must not notify listeners.
     */
    public static void updateUserInfoNoHandler(Long userId1, String userName1, boolean userLogin1, boolean distributorAccount1) {
        userId = userId1;
        userName = userName1;
        userLogin = userLogin1;
        distributorAccount = distributorAccount1;
    }
    public static void setVoice(boolean voice1){
        AppStatusManager.voice=voice1;
        // ConfigKey.getVoice takes a primitive long, so a null userId throws here on unboxing; the
        // flag is stored as "1" or "0".
        ConfigHelper.setConfig(ConfigKey.getVoice(userId),voice1?"1":"0");
    }
    public static void setVibrator(boolean vibrator1){
        AppStatusManager.vibrator=vibrator1;
        ConfigHelper.setConfig(ConfigKey.getVibrator(userId),vibrator1?"1":"0");
    }
    public static void setBackground(String background1){
        AppStatusManager.background=background1;
        ConfigHelper.setConfig(ConfigKey.getBackground(userId),background1);
    }
    public static String getChatServerIp() {
        // A non-blank in-memory address wins; otherwise the stored CHAT_IP value is returned,
        // which is null when no row exists.
        return StringUtil.isBlank(CHAT_SERVER_IP) ? ConfigHelper.getConfigKey(ConfigKey.CHATIP) : CHAT_SERVER_IP;
    }

}
