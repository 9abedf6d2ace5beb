/*
 * Loads a page of up to 10 older messages for one chat and sends it to JavaScript as a
 * messageDidLoad event. The count of live messages with syncKey at or above minSyncKey becomes the
 * offset into the session's messages ordered newest first. The page is returned oldest first with
 * each sender's name from SessionMember, and the reply carries the page's smallest syncKey as the
 * anchor for the next request. An empty page or any error answers with an empty map instead.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.NativeEventModule;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.SessionMember;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MessageWillLoadHandler extends AbstractEventHandler {
	
	@Override
	public void handleEvent(JSONObject event) {
		Cursor cursor = null;
		try {
			if (!AppStatusManager.userLogin || AppStatusManager.userId == null || StringUtil.isBlank(AppStatusManager.userName))
				throw new Exception();
			// chatType, sessionServerId and minSyncKey are all required; minSyncKey comes as a
			// string so long values parse without loss.
			if (event.isNull("chatType"))
				throw new Exception();
			int chatType = event.getInt("chatType");
			if (event.isNull("sessionServerId"))
				throw new Exception();
			int sessionServerId = event.getInt("sessionServerId");
			if (event.isNull("minSyncKey"))
				throw new Exception();
			long minSyncKey = Long.valueOf(event.getString("minSyncKey"));

			// Example: minSyncKey 500 with 25 live messages at or above it gives offset 25, so the
			// 10 just below those are fetched; minSyncKey 0 keeps offset 0 and loads the newest
			// 10.
			int offset = 0;
			if (minSyncKey > 0)
				offset = DataSupport.where("deleted=0 and sessionServerId=? and chatType=? and syncKey1>=?", String.valueOf(sessionServerId), String.valueOf(chatType), String.valueOf(minSyncKey)).count(Message.class);
			int limit = 10;

			WritableArray messageList = new WritableNativeArray();
			// The inner query picks the page by synckey1 descending; the outer one re-sorts it by
			// creation time so the page reads oldest to newest.
			cursor = DataSupport.findBySQL("select id, synckey1, sessionid, sessionserverid, chattype, userid, messagetype, content, me from (select * from message where deleted = 0 and sessionserverid = ? and chattype = ? order by synckey1 desc limit ?,?) order by createddatetime", String.valueOf(sessionServerId), String.valueOf(chatType), String.valueOf(offset), String.valueOf(limit));
			while (cursor.moveToNext()) {
				WritableMap messageInfo = new WritableNativeMap();
				messageInfo.putInt("id", cursor.getInt(cursor.getColumnIndex("id")));
				messageInfo.putInt("key", cursor.getInt(cursor.getColumnIndex("id")));
				long syncKey = cursor.getLong(cursor.getColumnIndex("synckey1"));
				// Tracks the smallest syncKey on the page, which the reply returns as the next
				// page's anchor.
				if (minSyncKey == 0 || syncKey < minSyncKey)
					minSyncKey = syncKey;
				messageInfo.putString("syncKey", String.valueOf(syncKey));
				long sessionId = cursor.getLong(cursor.getColumnIndex("sessionid"));
				messageInfo.putInt("sessionId", (int)sessionId);
				messageInfo.putInt("sessionServerId", cursor.getInt(cursor.getColumnIndex("sessionserverid")));
				messageInfo.putInt("chatType", chatType);
				long userId = cursor.getLong(cursor.getColumnIndex("userid"));
				messageInfo.putInt("userId", (int)userId);
				messageInfo.putInt("messageType", cursor.getInt(cursor.getColumnIndex("messagetype")));
				messageInfo.putString("messageContent", cursor.getString(cursor.getColumnIndex("content")));
				messageInfo.putInt("me" , cursor.getInt(cursor.getColumnIndex("me")));
				// Fallback name when the sender has no SessionMember row in that session.
				String userName = "好友";
				SessionMember sessionMember = SessionMember.findBySessionIdAndUserId(sessionId, userId);
				if (sessionMember != null)
					userName = sessionMember.getName();
				messageInfo.putString("userName", userName);
				messageList.pushMap(messageInfo);
			}

			// An empty page still answers with messageDidLoad, carrying an empty map.
			if (messageList.size() == 0) {
				new NativeEventModule(getReactContext()).sendTransMisson("messageDidLoad", new WritableNativeMap());
				return;
			}

			WritableMap eventMap = new WritableNativeMap();
			eventMap.putInt("userId", AppStatusManager.userId.intValue());
			eventMap.putString("minSyncKey", String.valueOf(minSyncKey));
			eventMap.putInt("serverId", sessionServerId);
			eventMap.putInt("chatType", chatType);
			eventMap.putArray("messageList", messageList);
			new NativeEventModule(getReactContext()).sendTransMisson("messageDidLoad", eventMap);
		} catch (Exception e) {
			Log.e("eventHandler", "异常", e);
			new NativeEventModule(getReactContext()).sendTransMisson("messageDidLoad", new WritableNativeMap());
		} finally {
			// The cursor is closed on every exit, including the early return and the catch.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
}
