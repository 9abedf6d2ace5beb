// Stand-in for the Udesk customer-service SDK's cn.udesk.UdeskSDKManager (not served by any
// registry here). The real SDK talks to the Udesk service: there is no such service here. This
// manager keeps what the app hands it (keys, customer token, push settings, the session's
// config), opens the stand-in chat screen, and hands each message that reaches the customer
// (deliverMessage) to the listener set with setNewMessage(), counting those not seen yet.
package cn.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.udesk.activity.UdeskChatActivity;
import cn.udesk.callback.IUdeskNewMessage;
import cn.udesk.config.UdeskConfig;
import cn.udesk.model.MsgNotice;

import java.util.ArrayList;
import java.util.List;

public class UdeskSDKManager {
    private static final UdeskSDKManager instance = new UdeskSDKManager();

    private String domain;
    private String appKey;
    private String appId;
    private String registerId;
    private String sdkToken;
    private String agentId;
    private String groupId;
    private String menuId;
    private String sdkPushStatus;
    private UdeskConfig udeskConfig;
    private IUdeskNewMessage newMessage;
    private final List<MsgNotice> messages = new ArrayList<>();
    private int unreadCount;

    private UdeskSDKManager() {
    }

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    /** Keeps the tenant domain and keys the chat sessions are opened with. */
    public void initApiKey(Context context, String domain, String appKey, String appId) {
        this.domain = domain;
        this.appKey = appKey;
        this.appId = appId;
    }

    /** The listener that gets each new message for the customer. */
    public void setNewMessage(IUdeskNewMessage newMessage) {
        this.newMessage = newMessage;
    }

    public void setRegisterId(Context context, String registerId) {
        this.registerId = registerId;
    }

    /** The customer token of the open session, or null. */
    public String getSdkToken(Context context) {
        return sdkToken;
    }

    /** The count of messages delivered to this customer and not yet seen in the chat screen. */
    public synchronized int getCurrentConnectUnReadMsgCount(Context context, String sdkToken) {
        return sdkToken != null && sdkToken.equals(this.sdkToken) ? unreadCount : 0;
    }

    public void cleanCacheAgentId(Context context) {
        agentId = null;
    }

    public void cleanCacheGroupId(Context context) {
        groupId = null;
    }

    public void cleanCacheMenuId(Context context) {
        menuId = null;
    }

    /** Opens the chat screen for the customer with this token, with the given config. */
    public synchronized void entryChat(Context context, UdeskConfig config, String sdkToken) {
        if (sdkToken == null || !sdkToken.equals(this.sdkToken)) {
            messages.clear();
            unreadCount = 0;
        }
        this.sdkToken = sdkToken;
        this.udeskConfig = config;
        if (config != null && config.agentId != null) {
            agentId = config.agentId;
        }
        Intent intent = new Intent(context, UdeskChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The config of the open session, or null. */
    public UdeskConfig getUdeskConfig() {
        return udeskConfig;
    }

    /** Records the customer's push switch ("on"/"off") for this device. */
    public void setSdkPushStatus(String domain, String key, String sdkToken, String status,
                                 String registrationID, String appId) {
        this.sdkPushStatus = status;
    }

    /** Ends the customer's session: token, config and messages are dropped. */
    public synchronized void logoutUdesk() {
        sdkToken = null;
        udeskConfig = null;
        sdkPushStatus = null;
        messages.clear();
        unreadCount = 0;
    }

    /**
     * A message reaching the customer of the open session: it stays unread until the chat screen
     * shows it, and goes to the new-message listener.
     */
    public void deliverMessage(MsgNotice msgNotice) {
        synchronized (this) {
            messages.add(msgNotice);
            unreadCount++;
        }
        if (newMessage != null) {
            newMessage.onNewMessage(msgNotice);
        }
    }

    /** The messages delivered in the open session; reading them marks them seen. */
    public synchronized List<MsgNotice> readMessages() {
        unreadCount = 0;
        return new ArrayList<>(messages);
    }
}
