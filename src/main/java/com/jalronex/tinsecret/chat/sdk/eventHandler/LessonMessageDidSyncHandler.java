/*
 * Stores one synced lesson-chat message pushed as JSON and, for messages from other users,
 * announces it through a local "newMsg" broadcast. handleEvent first requires a logged-in user and
 * a user database path, which LoginHandler sets, then finds or creates the lesson Session by
 * server id and chat type, then checks the sync key for an already stored message before saving.
 * The user's own messages echoed back by the server are matched to the locally saved row by
 * localId and stamped with the server sync key, while messages from others are saved as new rows.
 * Any exception, including a missing JSON field, is logged and the event is dropped.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.client.lesson.LessonSocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;

import java.util.Date;

import org.json.JSONObject;

public class LessonMessageDidSyncHandler extends AbstractEventHandler {

    private static final String TAG = "LessonMessageDidSyncHan";

    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {
            // Both guards throw only to jump to the catch block, which logs and ends the handler
            // before any database work.
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null
                    || StringUtil.isBlank(AppStatusManager.userName)) {
                throw new Exception();
            }
            if (StringUtil.isBlank(AppStatusManager.urlForUserDB)) {
                throw new Exception();
            }

            // Each get call throws JSONException on a missing or mistyped key, so an incomplete
            // payload is discarded as a whole.
            Long syncKey = jsonParam.getLong("syncKey");
            long localId = jsonParam.getLong("localId");
            int chatType = jsonParam.getInt("cType");
            long fromUserId = jsonParam.getLong("from");
            long sessionServerId = jsonParam.getLong("to");
            String fromName = jsonParam.getString("fromName");
            int messageType = jsonParam.getInt("mType");
            String msg = jsonParam.getString("msg");
            long createdTime = jsonParam.getLong("ts");
            jsonParam.getInt("at");

            // me is 1 when the sender is the logged-in user, meaning the server is echoing a
            // message sent from this account, and 0 otherwise.
            int me = AppStatusManager.userId == fromUserId ? 1 : 0;
            long sessionId = 0;

            if (chatType == ChatType.LESSON.getType()) {//课堂
                Session session = Session.findBySessionServerIdAndChatType(sessionServerId, chatType);
                // A new Session is saved before its name and dates are set and is then updated
                // under its new id; the name is a fixed lesson label when the sender is the user,
                // else the sender's name.
                if (session == null) {
                    String sessionName = me == 1 ? "课堂" : fromName;
                    session = new Session();
                    session.setSessionServerId(sessionServerId);
                    session.setChatType(chatType);
                    session.save();
                    session.setName(sessionName);
                    session.setCreatedDatetime(new Date());
                    session.setUpdatedDatetime(new Date());
                    session.update(session.getId());

                    sessionId = session.getId();
                } else {
                    // An existing session only gets its updated time refreshed.
                    session.setUpdatedDatetime(new Date());
                    session.update(session.getId());

                    sessionId = session.getId();
                }
            } else {
                // 非课堂消息不关联会话
                sessionServerId = 0;
            }

            boolean notify = false;
            long msgId = 0;
            // notify stays false on this branch, so the user's own messages never produce a
            // broadcast.
            if (me == 1) {
                // The user's own danmaku messages are not stored.
                if (messageType == ChatMsgType.DANMAKU) {
                    return;
                }

                Message oneSyncKeyMsg = Message.findBySyncKey(syncKey);
                // A row already holding this sync key means the message was handled before, so
                // nothing is written and msgId stays 0.
                if (oneSyncKeyMsg == null) {
                    // The echo of a locally sent message is looked up by its local row id; when
                    // found, only the sync key and server timestamp are written, so localId 42
                    // with sync key 900 updates row 42 instead of adding a second row.
                    Message message = Message.findByIdAndSessionServerIdAndChatType(localId, sessionServerId, chatType);
                    if (message == null) {
                        message = new Message();
                        message.setSyncKey1(syncKey);
                        message.setSessionId(sessionId);
                        message.setSessionServerId(sessionServerId);
                        message.setChatType(chatType);
                        message.setUserId(fromUserId);
                        message.setMessageType(messageType);
                        message.setContent(msg);
                        message.setMe(me);
                        message.setFromName(fromName);
                        message.setCreatedDatetime(new Date(createdTime));
                        message.save();
                    } else {
                        message.setSyncKey1(syncKey);
                        message.setCreatedDatetime(new Date(createdTime));
                        message.update(message.getId());
                    }
                    msgId = message.getId();
                }
            } else {
                // Messages from others always set notify, danmaku included; danmaku skip storage,
                // so their broadcast carries msgId 0.
                notify = true;
                if (messageType != ChatMsgType.DANMAKU) {
                    // This return also skips the broadcast.
                    if (LessonSocketClientManager.syncHistoryMsging) { //如果正在同步历史消息, 那么就不发消息了
                        return;
                    }

                    Message oneSyncKeyMsg = Message.findBySyncKey(syncKey);

                    if (oneSyncKeyMsg == null) {
                        Message message = new Message();
                        message.setSyncKey1(syncKey);
                        message.setSessionId(sessionId);
                        message.setSessionServerId(sessionServerId);
                        message.setChatType(chatType);
                        message.setUserId(fromUserId);
                        message.setFromName(fromName);
                        message.setMessageType(messageType);
                        message.setContent(msg);
                        message.setMe(me);
                        message.setCreatedDatetime(new Date(createdTime));
                        // Audio messages from others start marked unread.
                        if (messageType == ChatMsgType.AUDIO) {//语音类消息
                            message.setAudioUnread(true);
                        }
                        message.save();

                        msgId = message.getId();

                        //更新联系人表
                        Contact contact = Contact.findByUserId(fromUserId);
                        // An unknown sender's profile is fetched and saved through ImApiUtils; for
                        // a known sender with a blank name, the contact's name fills fromName for
                        // the broadcast only, since the row was already saved with the blank name.
                        if (contact == null) {
                            ImApiUtils.getUserInfoAndSave(fromUserId);
                        } else if (StringUtil.isBlank(fromName) && !StringUtil.isBlank(contact.getName())) {
                            fromName = contact.getName();
                        }
                    } else {
                        // For a duplicate sync key the broadcast reuses the stored row's id.
                        msgId = oneSyncKeyMsg.getId();
                    }
                }
            }

            if (notify) {
                Intent intent = new Intent();
                intent.setAction("newMsg");
                intent.putExtra("msgId", msgId);
                intent.putExtra("cType", chatType);
                intent.putExtra("from", fromUserId);
                intent.putExtra("fromName", fromName);
                intent.putExtra("mType", messageType);
                intent.putExtra("content", msg);
                intent.putExtra("me", me);
                intent.putExtra("sessionId", sessionId);
                intent.putExtra("syncKey", syncKey);
                // sessionServerId is sent as an int, while sessionId and syncKey go out as long
                // values.
                intent.putExtra("sessionServerId", (int) sessionServerId);
                intent.putExtra("createdDateTime", createdTime);
                // The broadcast goes through LocalBroadcastManager, so only receivers registered
                // in this app process get it.
                LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }
}
