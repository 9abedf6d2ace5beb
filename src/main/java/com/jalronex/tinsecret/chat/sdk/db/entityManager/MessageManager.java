/*
 * Updates the read and send state of messages in the database and tells session observers about
 * unread changes.
 */
package com.jalronex.tinsecret.chat.sdk.db.entityManager;

import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionObservable;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {

	public static void clearUnReadCount(final long sessionServerId, final int chatType, boolean sendMsg) {

		// The unread flags are cleared in the database whether or not observers are notified.
		Message.updateMsgUnRead(sessionServerId, chatType);

		if(!sendMsg){
			return;
		}


		IMSessionObservable observable;
		// Reads the session again so observers receive its current state, with refreshUnReadCount
		// set to true.
		IMSession imSession=SessionManager.queryIMSessionList(chatType,Long.valueOf(sessionServerId));
		imSession.setRefreshUnReadCount(true);
		List<IMSession> list = new ArrayList<>();
		list.add(imSession);

		// Both chat type branches notify the same IMSessionObservable instance with a one-element
		// list.
		if(chatType== ChatType.P2P.getType()){
			observable= IMSessionObservable.getInstance();
			observable.notifyDataChange(list);
		}else{
			observable=IMSessionObservable.getInstance();
			observable.notifyDataChange(list);
		}
	}


	/*
	 * 播放语音后修改未读状态
	 */
	public static void updateAudioUnread(long id){
		Message.updateAudioUnread(id);
	}

	/**
	 * 修改消息发送状态
	 * @param msgId
	 * @param status
	 */
	public static void updateMsgStatus(final long msgId, final int status){
		// Runs on the shared pool, so the status write happens after this method returns.
		ThreadPoolFactory.getNormalPool().execute(new Runnable() {
			@Override
			public void run() {
				Message.updateMsgStatus(msgId, status);
			}
		});
	}
}
