/*
 * Action names for intents sent on the local broadcast manager; InitChatUtil listens for the
 * "newMsgNotice" value to vibrate or ring.
 */
package com.jalronex.tinsecret.chat.sdk.broadcast;

public class BroadcastAction {
	// 新消息通知
	public static final String NEWMSG = "newMsg";
	public static final String SENDMSGRES = "sendMsgRes";
	//新消息通知提醒
	public static final String NEWMSGNOTICE = "newMsgNotice";

	//禁言通知提醒
	public static final String MUTENOTICE = "muteNotice";

	//被踢通知提醒
	public static final String KICKOUTNOTICE = "kickoutNotice";

}
