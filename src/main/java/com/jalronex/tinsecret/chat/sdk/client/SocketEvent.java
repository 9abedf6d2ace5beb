/*
 * Event names used with the socket.io chat server: connect, newMsg and syncMsgRes are listened
 * for, loginReq is emitted with an ack, and the rest name friend, group and kick-out events.
 */
package com.jalronex.tinsecret.chat.sdk.client;

public class SocketEvent {
    public static final String CONNECT = "connect";
    public static final String LOGIN_REQ = "loginReq";
    public final static String NEW_MSG = "newMsg";
    public final static String SYNC_FRIEND_REQ = "syncFriendReq";
    public final static String SYNC_FRIEND_RES = "syncFriendRes";
    public final static String SYNC_GROUP_REQ = "syncGroupReq";
    public final static String SYNC_GROUP_RES = "syncGroupRes";
    public final static String SYNC_MSG_RES = "syncMsgRes";
    public final static String KICK_OUT = "kickout";
}
