/*
 * Stores a batch of lesson-room history messages, queues UI broadcasts for them and asks the
 * lesson socket client for the next batch. Lesson-type messages get or create their session. Each
 * message is matched against local rows by syncKey and, for the user's own messages, also by local
 * id, so replayed messages do not create duplicate rows. The broadcasts are sent only after the
 * next sync request is issued. An empty batch or any failure calls syncMsgConfirm instead of
 * syncMsg.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonHistoryMessageDidSyncHandler extends AbstractEventHandler {

    private static final String TAG = "LessonMessageDidSyncHan";

    @Override
    public void handleEvent(JSONObject param) {

        try {
            // Any failed precondition throws to the catch, which still confirms the sync.
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null || StringUtil.isBlank(AppStatusManager.userName)) {

                throw new Exception();
            }

            if (StringUtil.isBlank(AppStatusManager.urlForUserDB)) {
                throw new Exception();
            }

            if (param.isNull("msgs")) {
                throw new Exception();
            }

            JSONArray msgs = param.getJSONArray("msgs");

            List<Intent> localBroadIntentList = new ArrayList<>();
            // Tracks the highest syncKey in the batch, including messages skipped below, so the
            // next request moves past them.
            long batchMaxSyncKey = 0;

            for (int i = 0; i < msgs.length(); i++) {

                JSONObject msg = msgs.getJSONObject(i);

                final Long syncKey = msg.getLong("syncKey");
                batchMaxSyncKey = Math.max(batchMaxSyncKey, syncKey);
                final long localId = msg.getLong("localId");
                final int chatType = msg.getInt("cType");
                final long from = msg.getLong("from");
                final long to = msg.getLong("to");
                String fromName = msg.getString("fromName");
                final int mType = msg.getInt("mType");
                final String msgBody = msg.getString("msg");
                long ts = msg.getLong("ts");

                msg.getInt("at");

                boolean isMe = AppStatusManager.userId.longValue() == from;
                long sessionId = 0;

                long sessionServerId = 0;

                // Only lesson messages get a session. For other chat types, sessionId and
                // sessionServerId stay 0.
                if (chatType == ChatType.LESSON.getType()) {

                    sessionServerId = to;

                    Session s = Session.findBySessionServerIdAndChatType(sessionServerId, chatType);

                    // The new session is saved first so it has an id for update() and sessionId.
                    // It is named "课堂" for the user's own message, otherwise after the sender.
                    if (s == null) {

                        String n = isMe ? "课堂" : fromName;
                        s = new Session();
                        s.setSessionServerId(sessionServerId);
                        s.setChatType(chatType);
                        s.save();
                        s.setName(n);
                        s.setCreatedDatetime(new Date());
                        s.setUpdatedDatetime(new Date());
                        s.update(s.getId());
                        sessionId = s.getId();
                    } else {
                        s.setUpdatedDatetime(new Date());
                        s.update(s.getId());

                        sessionId = s.getId();
                    }
                }

                boolean isSaved = false;
                long messageId = 0;

                // Own messages: a syncKey already stored means nothing is done and nothing is
                // broadcast (isSaved stays false).
                if (isMe) {

                    // message type 7 is not stored
                    if (mType == ChatMsgType.DANMAKU) {
                        continue;
                    }

                    Message m = Message.findBySyncKey(syncKey);

                    if (m == null) {

                        // A local copy matched by local id only receives its server syncKey and
                        // timestamp, and is not broadcast again.
                        m = Message.findByIdAndSessionServerIdAndChatType(localId, sessionServerId, chatType);

                        if (m == null) {
                            m = new Message();
                            m.setSyncKey1(syncKey);
                            m.setSessionId(sessionId);
                            m.setSessionServerId(sessionServerId);
                            m.setChatType(chatType);
                            m.setUserId(from);
                            m.setMessageType(mType);
                            m.setContent(msgBody);
                            m.setMe(isMe ? 1 : 0);
                            m.setFromName(fromName);
                            m.setCreatedDatetime(new Date(ts));
                            m.save();
                            isSaved = true;
                        } else {
                            m.setSyncKey1(syncKey);
                            m.setCreatedDatetime(new Date(ts));
                            m.update(m.getId());
                        }
                        messageId = m.getId();
                    }
                } else {

                    // Others' danmaku messages are not stored but are still broadcast, with
                    // messageId 0.
                    if (mType == ChatMsgType.DANMAKU) {
                        isSaved = true;
                    } else {

                        Message m = Message.findBySyncKey(syncKey);

                        if (m == null) {
                            m = new Message();
                            m.setSyncKey1(syncKey);
                            m.setSessionId(sessionId);
                            m.setSessionServerId(sessionServerId);
                            m.setChatType(chatType);
                            m.setUserId(from);
                            m.setFromName(fromName);
                            m.setMessageType(mType);
                            m.setContent(msgBody);
                            m.setMe(isMe ? 1 : 0);
                            m.setCreatedDatetime(new Date(ts));

                            // message type 3: audio, marked unread
                            if (mType == ChatMsgType.AUDIO) {
                                m.setAudioUnread(true);
                            }
                            m.save();
                            messageId = m.getId();
                            isSaved = true;

                            // A blank sender name is replaced by the contact's name only in the
                            // broadcast below; the saved message keeps the original.
                            Contact ct = Contact.findByUserId(from);

                            if (ct == null) {
                                ImApiUtils.getUserInfoAndSave(from);
                            } else if (StringUtil.isBlank(fromName) && !StringUtil.isBlank(ct.getName())) {

                                fromName = ct.getName();
                            }
                        } else {

                            messageId = m.getId();
                            isSaved = true;
                        }
                    }
                }

                if (isSaved) {
                    Intent intent4UI = new Intent();
                    intent4UI.setAction("newMsg");
                    intent4UI.putExtra("msgId", messageId);
                    intent4UI.putExtra("cType", chatType);
                    intent4UI.putExtra("from", from);
                    intent4UI.putExtra("fromName", fromName);
                    intent4UI.putExtra("mType", mType);
                    intent4UI.putExtra("content", msgBody);
                    intent4UI.putExtra("me", isMe ? 1 : 0);
                    intent4UI.putExtra("sessionId", sessionId);
                    intent4UI.putExtra("syncKey", syncKey);
                    intent4UI.putExtra("sessionServerId", (int) sessionServerId);
                    intent4UI.putExtra("createdDateTime", ts);
                    localBroadIntentList.add(intent4UI);
                }
            }

            // For example, if the highest stored syncKey1 is 120 and this batch reached 135, the
            // next request starts from 135.
            if (msgs.length() > 0) {

                // The next request starts from the higher of the highest syncKey1 stored for the
                // lesson room and the highest key in this batch.
                long maxSyncKey = Message.where(" sessionServerId=? and chatType=? ", AppStatusManager.CHAT_LESSON_SERVER_ROOMID, String.valueOf(ChatType.LESSON.getType())).max(Message.class, "syncKey1", long.class);
                maxSyncKey = Math.max(maxSyncKey, batchMaxSyncKey);
                LessonSocketClientManager.getInstance().syncMsg(AppStatusManager.userId, maxSyncKey);

                // The broadcasts follow the syncMsg call, in the order the messages arrived.
                if (!localBroadIntentList.isEmpty()) {
                    {
                        for (Intent intent : localBroadIntentList) {
                            LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
                        }
                    }
                }
            } else {
                LessonSocketClientManager.getInstance().syncMsgConfirm();
            }

        } catch (Exception e) {
            // A failed batch is handled the same way as an empty one, so no further page is
            // requested.
            LessonSocketClientManager.getInstance().syncMsgConfirm();
            Log.e(TAG, "异常", e);
        }
    }
}
