/*
 * Stores a batch of synced chat messages from the server in the local database, creating sessions
 * as needed, and then tells the rest of the app. handleEvent walks the msgs array in order. For
 * each entry it resolves or creates the session keyed by server id and chat type, drops entries
 * whose syncKey is already stored, and matches messages this user sent to their local row by
 * localId or else inserts a new row. It then queues a JSON summary and local broadcast intents.
 * After the loop it fetches group data for new group and service-platform sessions that have none
 * locally; it then either acknowledges with syncMsg, sends the broadcasts and pushes refreshed
 * session lists to two observables, or, when nothing was stored, recomputes unread counts and
 * confirms the highest stored syncKey. Missing login state, user database URL or msgs field aborts
 * the whole event, which is only logged.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.SessionManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.AddMemberNotice;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.DelMemberNotice;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.NoticeAttachment;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatformObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionObservable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state beyond the TAG constant: every collection a sync uses is a local variable of
 * handleEvent, so each event starts from empty sets and lists.
 */
public class MessageDidSyncHandler extends AbstractEventHandler {
    private static final String TAG = "MessageDidSyncHandler";

    @Override
    public void handleEvent(JSONObject jsonObject) {
        try {
            // These guards throw a bare Exception so that the outer catch only logs it and nothing
            // is written; a sync arriving before login or before the per-user database URL is
            // known is dropped, not queued.
            if (!(AppStatusManager.userLogin)
                    || AppStatusManager.userId == null
                    || StringUtil.isBlank(AppStatusManager.userName)) {
                throw new Exception();
            }
            if (StringUtil.isBlank(AppStatusManager.urlForUserDB)) {
                throw new Exception();
            }
            // isNull is true both when msgs is absent and when it is JSON null; an empty array
            // passes and leads straight to the no-message branch at the end.
            if (jsonObject.isNull("msgs")) {
                throw new Exception();
            }
            // Server ids of sessions touched in this batch, one set per chat type, so each session
            // is queried and notified once even when it gets many messages; existing deleted group
            // or service sessions are not added.
            Set<Long> p2pSessionServerIds = new HashSet<>();
            Set<Long> groupSessionServerIds = new HashSet<>();
            Set<Long> servicePlatformSessionServerIds = new HashSet<>();
            JSONArray msgs = jsonObject.getJSONArray("msgs");

            // 本地会话
            Set<Long> sessionIds = new HashSet<>();
            // 消息通知给ui
            Set<JSONObject> messageObjects = new HashSet<>();
            // Intents are queued rather than sent at once, so nothing reaches listeners until the
            // whole batch is written; the lists keep the order of the msgs array.
            List<Intent> messageBroadcastIntents = new ArrayList<>();
            List<Intent> messageBroadcastNoticeIntents = new ArrayList<>();
            // 最后一条已处理消息的syncKey
            long latestSyncKey = 0L;
            for (int x = 0; x < msgs.length(); x++) {
                // Snapshot of the key of the last entry whose fields all parsed, so the catch
                // block can roll back to it.
                long prevSyncKey = latestSyncKey;
                try {
                    JSONObject msg = msgs.getJSONObject(x);
                    // syncKey and ts arrive as strings and are parsed to longs; a non-numeric
                    // value throws here, before latestSyncKey moves, so the catch skips just this
                    // entry.
                    Long syncKeyNew = Long.valueOf(msg.getString("syncKey"));
                    boolean hasLocalId = msg.has("localId");
                    long localId = 0L;
                    if (hasLocalId) {
                        localId = msg.getLong("localId");
                    }
                    // 会话的类型
                    int cType = msg.getInt("cType");
                    // 消息的发送人
                    long fromId = 0L;
                    // Without from, fromId stays 0, so an incoming P2P entry is re-keyed to 0 and
                    // later skipped by the to == 0 check.
                    boolean hasFrom = msg.has("from");
                    if (hasFrom) {
                        fromId = msg.getLong("from");
                    }

                    long to = msg.getLong("to");

                    boolean hasFromName = msg.has("fromName");
                    String fromName = "";
                    if (hasFromName) {
                        fromName = msg.getString("fromName");

                    }

                    int mType = msg.getInt("mType");
                    String content = msg.getString("msg");
                    String timestamp = msg.getString("ts");

                    long milliseconds = Long.parseLong(timestamp);
                    boolean hasAtUser = msg.has("at");
                    if (hasAtUser) {
                        int atUserId = msg.getInt("at");
                    }
                    // me is 1 when the sender is the logged-in user; it picks the P2P session key,
                    // the update-or-insert path below and which broadcasts are queued.
                    int me = AppStatusManager.userId == fromId ? 1 : 0;
                    Log.i(TAG, "handleSyncKeyEvent: " + msg.toString());
                    // The key advances only after every field has been read, which lets the catch
                    // tell an unreadable entry (key unchanged) from one that failed while being
                    // stored (key moved); entries skipped by the continue statements below keep
                    // the advanced key.
                    latestSyncKey = syncKeyNew;
                    // Group and service-platform messages are keyed by the to field, which names
                    // the group or platform whoever the sender is.
                    if (cType != ChatType.P2P.getType()) {
                        Session session = Session.findBySessionServerIdAndChatType(to, cType);
                        boolean isDeleted = false;
                        // An existing session flagged deleted stays out of the notify sets, yet
                        // its messages are still stored below, only without the unread flag.
                        if (session != null) {
                            isDeleted = session.isDeleted();
                            if (!isDeleted) {
                                if (cType == ChatType.GROUP.getType()) {
                                    groupSessionServerIds.add(to);
                                } else if (ChatType.SERVICE_PLATFORM.getType() == cType) {
                                    servicePlatformSessionServerIds.add(to);
                                }
                            }
                        } else {
                            // Name falls back from the group remark to the group name, and to an
                            // empty string when the group is not stored locally.
                            String sessionName = "";
                            Groups group = Groups.findByGroupId(to);
                            if (group != null) {
                                if (!StringUtil.isBlank(group.getRemarkName())) {
                                    sessionName = group.getRemarkName();
                                } else if (!StringUtil.isBlank(group.getName())) {
                                    sessionName = group.getName();
                                }
                            }
                            Session sessionNew = new Session();
                            sessionNew.setSessionServerId(to);
                            sessionNew.setChatType(cType);
                            // The row is saved before name and times are set so that getId returns
                            // the new id used by update.
                            sessionNew.save();
                            sessionNew.setName(sessionName);
                            sessionNew.setCreatedDatetime(new Date());
                            sessionNew.setUpdatedDatetime(new Date());
                            sessionNew.update(sessionNew.getId());
                            session = sessionNew;
                            // Only sessions created here enter sessionIds; after the loop they are
                            // checked for missing group data.
                            sessionIds.add(session.getId());
                            if (ChatType.GROUP.getType() == cType) {
                                groupSessionServerIds.add(to);
                            } else if (ChatType.SERVICE_PLATFORM.getType() == cType) {
                                servicePlatformSessionServerIds.add(to);
                            }
                        }
                    } else {
                        // 单聊：别人发来的消息以发送人为会话，自己发送的消息以接收人为会话
                        if (me != 1) {
                            // Example: user 7 receives from 9 with to = 7; to becomes 9, so both
                            // directions of the chat share the session with server id 9.
                            to = fromId;
                        }
                        if (Session.findBySessionServerIdAndChatType(to, cType) == null) {
                            // Name order for a new P2P session: contact remark, then contact name,
                            // then fromName for incoming messages, else this literal default for
                            // messages the user sent.
                            String sessionName = "好友";
                            Contact contact = Contact.findByUserId(to);
                            if (contact != null) {
                                String name;
                                if (StringUtil.isBlank(contact.getRemarkName())) {
                                    name = contact.getName();
                                } else {
                                    name = contact.getRemarkName();
                                }
                                Session sessionNew = new Session();
                                sessionNew.setSessionServerId(to);
                                sessionNew.setChatType(cType);
                                sessionNew.save();
                                sessionNew.setName(name);
                                sessionNew.setCreatedDatetime(new Date());
                                sessionNew.setUpdatedDatetime(new Date());
                                sessionNew.update(sessionNew.getId());
                                sessionIds.add(sessionNew.getId());
                            } else {
                                if (me != 1) {
                                    sessionName = fromName;
                                }
                                Session sessionNew = new Session();
                                sessionNew.setSessionServerId(to);
                                sessionNew.setChatType(cType);
                                sessionNew.save();
                                sessionNew.setName(sessionName);
                                sessionNew.setCreatedDatetime(new Date());
                                sessionNew.setUpdatedDatetime(new Date());
                                sessionNew.update(sessionNew.getId());
                                sessionIds.add(sessionNew.getId());
                            }
                        }
                        // Added whether or not the session already existed, so every P2P chat in
                        // the batch is refreshed.
                        p2pSessionServerIds.add(to);
                    }
                    if (to == 0) {
                        continue;
                    }
                    long sessionId = 0;
                    // Re-read so both branches continue from one stored row; a zero id means no
                    // row was found and the entry is skipped with latestSyncKey already advanced.
                    Session session = Session.findBySessionServerIdAndChatType(to, cType);
                    if (session != null) {
                        sessionId = session.getId();
                    }
                    if (sessionId == 0) {
                        continue;
                    }
                    // Session time is bumped before the duplicate check, so a replayed message
                    // still touches updatedDatetime although nothing else is written.
                    session.setUpdatedDatetime(new Date());
                    session.update(session.getId());

                    Long messageId = 0L;

                    // Dedup by server syncKey: a message stored by an earlier sync is not saved,
                    // counted or broadcast again.
                    if (Message.findBySyncKey(syncKeyNew) != null) {
                        continue;
                    }
                    if (me == 1) {
                        // localId is matched against the local message id within the same session
                        // and chat type; a match only gains the server syncKey and server
                        // timestamp instead of becoming a second row.
                        Message message = Message.findByIdAndSessionServerIdAndChatType(localId, to, cType);
                        if (message != null) {
                            messageId = message.getId();
                        }
                        if (messageId != 0) {
                            message.setSyncKey1(syncKeyNew);
                            message.setCreatedDatetime(new Date(milliseconds));
                            message.update(messageId);
                        } else {
                            // No local row matched, so the message is inserted as a fresh own
                            // message, never flagged unread.
                            message = new Message();
                            message.setSyncKey1(syncKeyNew);
                            message.setSessionId(sessionId);
                            message.setSessionServerId(to);
                            message.setChatType(cType);
                            message.setUserId(fromId);
                            message.setMessageType(mType);
                            message.setContent(content);
                            message.setMe(me);
                            message.setCreatedDatetime(new Date(milliseconds));
                            message.save();
                            messageId = message.getId();
                        }
                    } else {
                        // Incoming messages are always inserted; unread is set only when the
                        // session is not deleted, while audio messages get audioUnread regardless.
                        Message original = new Message();
                        original.setSyncKey1(syncKeyNew);
                        original.setSessionId(sessionId);
                        original.setSessionServerId(to);
                        original.setChatType(cType);
                        original.setUserId(fromId);
                        original.setMessageType(mType);
                        original.setContent(content);
                        original.setMe(me);
                        original.setCreatedDatetime(new Date(milliseconds));
                        if (!session.isDeleted()) {
                            original.setUnread(true);
                        }
                        if (mType == ChatMsgType.AUDIO) {
                            original.setAudioUnread(true);
                        }
                        original.save();
                        messageId = original.getId();
                        // A separate Session carrying only a new updated time is written to the
                        // row by sessionId, a second timestamp update after the one above.
                        Session sessionTemp = new Session();
                        sessionTemp.setUpdatedDatetime(new Date());
                        sessionTemp.update(sessionId);

                        // Runs on the saved row and only for incoming notices; own notices reach
                        // only the broadcast check further down.
                        if (mType == ChatMsgType.NOTICE) {
                            NoticeAttachment.notice(original);
                        }
                        // Service-platform senders missing from contacts are fetched and saved
                        // during the loop, before the session lists are built.
                        if (ChatType.SERVICE_PLATFORM.getType() == cType) {
                            // 当接收用户会话时，如果本机没有该用户信息，则网络获取记录
                            if (Contact.findByUserId(fromId) == null) {
                                ImApiUtils.getUserInfoAndSave(fromId);
                            }
                        }
                    }
                    if (messageId == 0) {
                        continue;
                    }
                    // Ids, to and fromId are narrowed to int here and in the intents, so values
                    // past Integer.MAX_VALUE would wrap; syncKey goes out as a string to keep its
                    // full width.
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("id", messageId.intValue());
                    jsonObject1.put("key", messageId.intValue());
                    jsonObject1.put("syncKey", String.valueOf(syncKeyNew));
                    jsonObject1.put("sessionId", (int) sessionId);
                    jsonObject1.put("sessionServerId", (int) to);
                    jsonObject1.put("chatType", cType);
                    jsonObject1.put("userId", (int) fromId);
                    jsonObject1.put("messageType", mType);
                    jsonObject1.put("messageContent", content);
                    jsonObject1.put("me", me);
                    jsonObject1.put("fromName", fromName);
                    jsonObject1.put("userName", fromName);
                    // The set is only read for its size after the loop, which decides between the
                    // acknowledge path and the no-message path.
                    messageObjects.add(jsonObject1);
                    // Each incoming message queues a newMsg intent; a newMsgNotice follows unless
                    // it is a group with no-disturb on, so P2P and service-platform messages
                    // always get one.
                    if (me != 1) {
                        Intent intent = new Intent();
                        intent.setAction("newMsg");
                        intent.putExtra("msgId", messageId);
                        intent.putExtra("cType", cType);
                        intent.putExtra("from", fromId);
                        intent.putExtra("fromName", fromName);
                        intent.putExtra("mType", mType);
                        intent.putExtra("content", content);
                        intent.putExtra("me", me);
                        intent.putExtra("syncKey", syncKeyNew);
                        intent.putExtra("sessionId", sessionId);
                        intent.putExtra("sessionServerId", (int) to);
                        intent.putExtra("createdDateTime", milliseconds);
                        messageBroadcastIntents.add(intent);
                        if (cType == ChatType.GROUP.getType()) {
                            if (!Groups.isNoDisturb(to)) {
                                Intent intent1 = new Intent();
                                intent1.setAction("newMsgNotice");
                                messageBroadcastNoticeIntents.add(intent1);
                            }
                        } else {
                            Intent intent1 = new Intent();
                            intent1.setAction("newMsgNotice");
                            messageBroadcastNoticeIntents.add(intent1);
                        }
                    } else if (mType == ChatMsgType.NOTICE) {
                        // 自己发出的踢人与邀请人通知也要广播
                        NoticeAttachment noticeAttachment = NoticeAttachment.parseJson(content);
                        // Own notices are broadcast only when they parse as member-added or
                        // member-removed notices, and unlike incoming ones they raise newMsgNotice
                        // only for groups without no-disturb.
                        if (noticeAttachment instanceof DelMemberNotice || noticeAttachment instanceof AddMemberNotice) {
                            Intent intent = new Intent();
                            intent.setAction("newMsg");
                            intent.putExtra("msgId", messageId);
                            intent.putExtra("cType", cType);
                            intent.putExtra("from", fromId);
                            intent.putExtra("fromName", fromName);
                            intent.putExtra("mType", mType);
                            intent.putExtra("content", content);
                            intent.putExtra("me", me);
                            intent.putExtra("syncKey", syncKeyNew);
                            intent.putExtra("sessionId", sessionId);
                            intent.putExtra("sessionServerId", (int) to);
                            intent.putExtra("createdDateTime", milliseconds);
                            messageBroadcastIntents.add(intent);
                            if (cType == ChatType.GROUP.getType() && !Groups.isNoDisturb(to)) {
                                Intent intent1 = new Intent();
                                intent1.setAction("newMsgNotice");
                                messageBroadcastNoticeIntents.add(intent1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "handleEvent: ", e);
                    // a message read but not stored holds the key back, so the next sync brings it
                    // again; one that can't be read is skipped, so it doesn't stop the messages after it
                    if (latestSyncKey != prevSyncKey) {
                        latestSyncKey = prevSyncKey;
                        break;
                    }
                }
            }
            // Runs after every message is written, over sessions created in this batch; P2P
            // sessions and those whose row or server id is gone are skipped.
            for (Long sessionId : sessionIds) {
                Session session = Session.findById(sessionId);
                long sessionServerId = 0;
                if (session != null) {
                    sessionServerId = session.getSessionServerId();
                }
                if (sessionServerId == 0) {
                    continue;
                }
                if (session.getChatType() != ChatType.GROUP.getType()
                        && session.getChatType() != ChatType.SERVICE_PLATFORM.getType()) {
                    continue;
                }
                // Service-platform session ids are looked up as group ids too, matching how their
                // names were chosen, and fetched by id when missing.
                Groups groups = Groups.findByGroupId(sessionServerId);
                if (groups == null) {
                    ImApiUtils.getGroupByGroupId(sessionServerId);
                }
            }
            // At least one message was stored or matched: report the key, then send broadcasts,
            // then refresh session lists, in that order.
            if (messageObjects.size() > 0) {
                // latestSyncKey is the last entry read, or the key before a failed store, so
                // skipped duplicates at the end of the batch still move it forward.
                SocketClientManager.getInstance().syncMsg(AppStatusManager.userId, latestSyncKey);
                if (!messageBroadcastIntents.isEmpty()) {
                    for (Intent intent1 : messageBroadcastIntents) {
                        // When the broadcast manager is not set, queued intents are dropped rather
                        // than kept for later.
                        if (LocalManager.getInstance().localBroadcastManager != null) {
                            LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent1);
                        }
                    }
                }
                if (!messageBroadcastNoticeIntents.isEmpty()) {
                    for (Intent intent1 : messageBroadcastNoticeIntents) {
                        if (LocalManager.getInstance().localBroadcastManager != null) {
                            LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent1);
                        }
                    }
                }
                List<IMSession> p2pIMSessions = new ArrayList<>();
                List<IMSession> serviceIMSessions = new ArrayList<>();
                for (Long sessionServerId : p2pSessionServerIds) {
                    IMSession imSession = SessionManager.queryIMSessionList(ChatType.P2P.getType(), sessionServerId);
                    if (imSession != null) {
                        p2pIMSessions.add(imSession);
                    }
                }
                // Group sessions go into the same list as P2P ones, so both reach
                // IMSessionObservable; a null from queryIMSessionList leaves that session out.
                for (Long sessionServerId : groupSessionServerIds) {
                    IMSession imSession = SessionManager.queryIMSessionList(ChatType.GROUP.getType(), sessionServerId);
                    if (imSession != null) {
                        p2pIMSessions.add(imSession);
                    }
                }
                // Only service-platform sessions go to IMServicePlatformObservable.
                for (Long sessionServerId : servicePlatformSessionServerIds) {
                    IMSession imSession = SessionManager.queryIMSessionList(ChatType.SERVICE_PLATFORM.getType(), sessionServerId);
                    if (imSession != null) {
                        serviceIMSessions.add(imSession);
                    }
                }
                if (!p2pIMSessions.isEmpty()) {
                    IMSessionObservable.getInstance().notifyDataChange(p2pIMSessions);
                }
                if (!serviceIMSessions.isEmpty()) {
                    IMServicePlatformObservable.getInstance().notifyDataChange(serviceIMSessions);
                }
            } else {
                // Nothing was stored, for example every entry was a duplicate or the array was
                // empty: the highest syncKey1 among stored messages is confirmed instead of
                // latestSyncKey.
                Long maxSyncKeyByMessage = Message.max(Message.class, "syncKey1", long.class);
                // Unread counts are recomputed through the UnReadCount event with an empty payload
                // before the confirm is sent.
                EventProcessor.getInstance().handleEvent("UnReadCount", new JSONObject());
                SocketClientManager.getInstance().syncMsgConfirm(AppStatusManager.userId, maxSyncKeyByMessage);
            }
        } catch (Exception e) {
            // An error before the final branch leaves the batch unacknowledged, while rows already
            // saved stay in the database.
            Log.e(TAG, "异常", e);
        }
    }
}
