/*
 * Five string constants that name actions; each value is its constant's name in camel case, so
 * NEWMSGNOTICE holds "newMsgNotice".
 */
package com.jalronex.tinsecret.chat.broadcast;

public class BroadcastAction {
    public static final String NEWMSG = "newMsg";
    public static final String NEWMSGNOTICE = "newMsgNotice";
    public static final String KICKOUTNOTICE = "kickoutNotice";
    public static final String MUTENOTICE = "muteNotice";
    public static final String SENDMSGRES = "sendMsgRes";
}
