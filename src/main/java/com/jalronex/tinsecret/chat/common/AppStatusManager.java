/*
 * Process-wide static store for server addresses and app, session and user state read by the chat
 * code, such as the lesson socket's host, port and room id and the userId sent at login. Each
 * setter writes one field and then sends an appStatusDidChange event with an empty map through
 * EventProcessor, so handlers must read the new values from these fields. updateUserInfo changes
 * four user fields and sends a single event. updateUserInfos changes the same four fields and
 * sends none.
 */
package com.jalronex.tinsecret.chat.common;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.chat.event.EventProcessor;

public class AppStatusManager {

    public static ReactApplicationContext reactContext = null;
    public static final String RN_SERVER = "server.example";
    public static final int CHAT_SERVER_PORT = 9998;
    /**
     * Empty until assigned; unlike the lesson IP, it has no preset value.
     */
    public static String CHAT_SERVER_IP = "";
    /**
     * LessonSocketIO reads this field and the next two only when it builds its socket, so changes
     * apply after drop() and connect().
     */
    public static String CHAT_LESSON_SERVER_IP = "203.0.113.10";
    public static int CHAT_LESSON_SERVER_PORT = 9999;
    /**
     * When empty, the lesson URI ends with a slash right after the port.
     */
    public static String CHAT_LESSON_SERVER_ROOMID = "";
    public static boolean appActive = false;
    public static boolean reactNativeMounted = false;
    public static String urlForUser = null,
            urlForUserAvatar = null,
            urlForUserDB = null,
            urlForAppDB = null;
    /**
     * Boxed so that null can mean no user; LessonSocketIO puts this value in its login payload.
     */
    public static Long userId = null;
    public static String userName = null;
    public static String accountToken = null;
    public static String deviceId = null;
    public static boolean distributorAccount = false;
    public static boolean userLogin = false;


    public static String syncTime = "";

    public static boolean chatOpen = false;

    /**
     * Like every single-field setter below, it writes first and notifies second, so a handler
     * always sees the new value.
     */
    public static void setAppActive(boolean isActive) {
        AppStatusManager.appActive = isActive;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    public static void setReactNativeMounted(boolean mounted) {
        AppStatusManager.reactNativeMounted = mounted;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    public static void setUserId(Long userId) {
        AppStatusManager.userId = userId;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    public static void setUserName(String userName) {
        AppStatusManager.userName = userName;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    public static void setUserLogin(boolean userLogin) {
        AppStatusManager.userLogin = userLogin;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    public static void setAccountToken(String accountToken) {
        AppStatusManager.accountToken = accountToken;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    public static void setDeviceId(String deviceId) {
        AppStatusManager.deviceId = deviceId;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    public static void setDistributorAccount(boolean distributorAccount) {
        AppStatusManager.distributorAccount = distributorAccount;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    public static void setChatOpen(boolean chatOpen) {
        AppStatusManager.chatOpen = chatOpen;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }

    /**
     * Writes all four fields before one notification, so handlers never observe a partly updated
     * user.
     */
    public static void updateUserInfo(Long userId, String userName, boolean userLogin, boolean distributorAccount) {
        AppStatusManager.userId = userId;
        AppStatusManager.userName = userName;
        AppStatusManager.userLogin = userLogin;
        AppStatusManager.distributorAccount = distributorAccount;
        EventProcessor.getInstance()
                .handleEvent("appStatusDidChange", new WritableNativeMap());
    }


    /**
     * Same writes as updateUserInfo, but no appStatusDidChange event is sent.
     */
    public static void updateUserInfos(Long userId, String userName, boolean userLogin, boolean distributorAccount) {
        AppStatusManager.userId = userId;
        AppStatusManager.userName = userName;
        AppStatusManager.userLogin = userLogin;
        AppStatusManager.distributorAccount = distributorAccount;
    }
}
