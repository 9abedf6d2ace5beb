/*
 * Stores a message the user is sending, shows it in the UI and hands it to the socket client.
 * After the required fields are read, a P2P chat without a session gets one with both members,
 * then the message is saved as the user's own row without a syncKey. A sessionWillLoad event goes
 * through EventProcessor, the message is emitted to JavaScript as messageDidSync, and the socket
 * payload is built from that same map plus localId, at, fromName and the server's short field
 * names. A missing field stops everything before any write; later errors are only logged.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.NativeEventModule;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.db.model.SessionMember;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageWillSendHandler extends AbstractEventHandler {
	@Override
	public void handleEvent(JSONObject event) {
		try {
			if (!AppStatusManager.userLogin || AppStatusManager.userId == null || StringUtil.isBlank(AppStatusManager.userName))
				throw new Exception();
			// Every field is required; at must be present as an array even when empty.
			if (event.isNull("messageContent"))
				throw new Exception();
			String content = event.getString("messageContent");
			if (event.isNull("messageType"))
				throw new Exception();
			int messageType = event.getInt("messageType");
			if (event.isNull("fromUserId"))
				throw new Exception();
			int fromUserId = event.getInt("fromUserId");
			if (event.isNull("toSessionServerId"))
				throw new Exception();
			int toSessionServerId = event.getInt("toSessionServerId");
			if (event.isNull("chatType"))
				throw new Exception();
			int chatType = event.getInt("chatType");
			if (event.isNull("at"))
				throw new Exception();
			JSONArray at = event.getJSONArray("at");

			long messageId = 0;
			long sessionId = 0;
			// Only P2P chats get a session created here; for other chat types a missing session
			// leaves messageId and sessionId at 0 and nothing is saved, while the UI event and
			// socket send still run.
			if (chatType == ChatType.P2P.getType() && Session.findBySessionServerIdAndChatType(toSessionServerId, chatType) == null) {
				// The contact's remark name replaces the fallback name whenever a contact row
				// exists.
				String sessionName = "好友";
				Contact contact = Contact.findByUserId((long) toSessionServerId);
				if (contact != null)
					sessionName = contact.getRemarkName();

				Session session = new Session();
				session.setSessionServerId((long) toSessionServerId);
				session.setChatType(chatType);
				session.setName(sessionName);
				session.setCreatedDatetime(new Date());
				session.setUpdatedDatetime(new Date());
				session.save();
				sessionId = session.getId();

				// Both members are added when absent: the user with me 1 under the login name, the
				// peer with me 0 under the session name.
				SessionMember sessionMember1 = SessionMember.findBySessionIdAndUserId(sessionId, fromUserId);
				if (sessionMember1 == null) {
					sessionMember1 = new SessionMember();
					sessionMember1.setSessionId(sessionId);
					sessionMember1.setUserId((long) fromUserId);
					sessionMember1.setName(AppStatusManager.userName);
					sessionMember1.setRemarkName(AppStatusManager.userName);
					sessionMember1.setMe(1);
					sessionMember1.setCreatedDatetime(new Date());
					sessionMember1.save();
				}
				SessionMember sessionMember2 = SessionMember.findBySessionIdAndUserId(sessionId, toSessionServerId);
				if (sessionMember2 == null) {
					sessionMember2 = new SessionMember();
					sessionMember2.setSessionId(sessionId);
					sessionMember2.setUserId((long) toSessionServerId);
					sessionMember2.setName(sessionName);
					sessionMember2.setRemarkName(sessionName);
					sessionMember2.setMe(0);
					sessionMember2.setCreatedDatetime(new Date());
					sessionMember2.save();
				}
			}

			// Looked up again so a session created just above is used for the message.
			Session session = Session.findBySessionServerIdAndChatType(toSessionServerId, chatType);
			if (session != null) {
				Message message = new Message();
				message.setSessionId(session.getId());
				message.setSessionServerId((long) toSessionServerId);
				message.setChatType(chatType);
				message.setUserId((long) fromUserId);
				message.setMessageType(messageType);
				message.setContent(content);
				// No syncKey is set on the row, and the map sent to JavaScript below reports it as
				// 0.
				message.setMe(1);
				message.setCreatedDatetime(new Date());
				message.save();
				messageId = message.getId();
				sessionId = session.getId();
			}

			// The sessionWillLoad event receives only chatType, converted from a WritableMap to a
			// JSONObject through toHashMap.
			WritableMap session1 = new WritableNativeMap();
			session1.putInt("chatType", chatType);
			EventProcessor.getInstance().handleEvent("sessionWillLoad", new JSONObject(session1.toHashMap()));

			// Same keys as the maps built for synced messages, with syncKey 0 and me 1; the long
			// ids are cast to int.
			WritableMap message = new WritableNativeMap();
			message.putInt("id", (int) messageId);
			message.putInt("key", (int) messageId);
			message.putInt("syncKey", 0);
			message.putInt("sessionId", (int) sessionId);
			message.putInt("sessionServerId", toSessionServerId);
			message.putInt("chatType", chatType);
			message.putInt("userId", fromUserId);
			message.putInt("messageType", messageType);
			message.putString("messageContent", content);
			message.putInt("me", 1);
			message.putString("userName", AppStatusManager.userName);
			WritableArray messageList = new WritableNativeArray();
			messageList.pushMap(message);
			WritableMap event1 = new WritableNativeMap();
			event1.putArray("messageList", messageList);
			new NativeEventModule(getReactContext()).sendTransMisson("messageDidSync", event1);

			// localId carries the local row id; the sync handler in this document reads localId
			// back as the id to match for the user's own messages.
			JSONObject data = new JSONObject();
			data.put("localId", messageId);
			JSONArray atArray = new JSONArray();
			for (int i = 0; i < at.length(); i++)
				atArray.put(at.getInt(i));
			data.put("at", atArray);
			data.put("fromName", AppStatusManager.userName);
			// Every field of the UI map is copied into the payload as well; the server names put
			// after it use different keys, so nothing here is overwritten.
			for (Map.Entry<String, Object> entry : message.toHashMap().entrySet())
				data.put(entry.getKey(), entry.getValue());
			// The chat server reads the message under the names the sdk's MessageTask sends.
			data.put("cType", chatType);
			data.put("from", fromUserId);
			data.put("to", toSessionServerId);
			data.put("msg", content);
			data.put("mType", messageType);
			SocketClientManager.getInstance().sendMessage(data);
		} catch (Exception e) {
			Log.e("eventHandler", "异常", e);
		}
	}
}
