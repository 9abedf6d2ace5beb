/*
 * Stores a batch of synced chat messages from the server in the local database, then acknowledges
 * the sync and notifies the app. After checking the login state, the user database URL and the
 * msgs array, one pass over the messages resolves or creates each local Session. It then inserts a
 * new Message or, for the user's own message, puts the syncKey on the row it was sent as. It
 * collects session ids, message maps and broadcast intents, and only after the loop requests
 * missing group info, acknowledges, broadcasts, refreshes the observers and fires unReadCount.
 */
package com.jalronex.tinsecret.chat.event;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.client.SocketIO;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.msg.attachment.AddMemberNotice;
import com.jalronex.tinsecret.chat.msg.attachment.DelMemberNotice;
import com.jalronex.tinsecret.chat.msg.attachment.NoticeAttachment;
import com.jalronex.tinsecret.chat.msg.model.IMServicePlatformObservable;
import com.jalronex.tinsecret.chat.msg.model.IMSession;
import com.jalronex.tinsecret.chat.msg.model.IMSessionObservable;
import com.jalronex.tinsecret.chat.sql.dao.SessionDao;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.sql.model.Session;
import com.jalronex.tinsecret.chat.utils.DateUtils;
import com.jalronex.tinsecret.chat.utils.ImApiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Input map must hold a non-null msgs array of server message maps carrying the keys read in the
 * loop below.
 */
public class MESSAGEDIDSYNCHandler extends AbstractEventHandler {

    @Override
    public void handleEvent(ReadableMap event) {
        // Each failed precondition throws a bare Exception so the single catch at the end logs it,
        // and nothing is stored, acknowledged or broadcast.
        try {
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null || StringUtil.isBlank(AppStatusManager.userName))
                throw new Exception();
            if (StringUtil.isBlank(AppStatusManager.urlForUserDB))
                throw new Exception();
            if (event.isNull("msgs"))
                throw new Exception();

            // Server ids of the sessions touched in this batch, split by chat type; after the loop
            // each set becomes IMSession entries for the observers, and the sets keep one entry
            // per session however many messages it got.
            HashSet<Long> p2pIdList = new HashSet<>();
            HashSet<Long> groupIdList = new HashSet<>();
            HashSet<Long> servicePlatformIdList = new HashSet<>();

            ReadableArray msgs = event.getArray("msgs");
            // Local ids of sessions created during this batch; only these are checked after the
            // loop for missing group info.
            HashSet<Long> sessionIdList = new HashSet<>();
            // Gains one map per stored or matched message; its size alone decides whether the
            // broadcasts and observer updates after the loop run.
            WritableArray messageList = new WritableNativeArray();
            // newMsg intents and, separately, newMsgNotice intents are queued here and sent only
            // after every message has been written.
            List<Intent> intentList = new ArrayList<>();
            List<Intent> intentNoticeList = new ArrayList<>();
            // Stays 0 unless some message reaches the end of the loop body, and 0 suppresses the
            // sync acknowledgement.
            Long syncKeyMax = 0L;
            for (int i = 0; i < msgs.size(); i++) {
                ReadableMap msg = msgs.getMap(i);
                // syncKey arrives as a string and is parsed to Long, so server keys beyond int
                // range survive; localId, from and to are read as int and widened to long.
                Long syncKey = Long.valueOf(msg.getString("syncKey"));
                long key = msg.getInt("localId");
                int chatType = msg.getInt("cType");
                long fromUserId = msg.getInt("from");
                long toSessionServerId = msg.getInt("to");
                String userName = msg.getString("fromName");
                int type = msg.getInt("mType");
                String content = msg.getString("msg");
                // ts is a numeric string used directly as Date milliseconds for the message's
                // creation time.
                long createdDatetime = Long.parseLong(msg.getString("ts"));
                msg.getInt("at");
                // me is 1 when the sender is the logged-in user, else 0; it picks the P2P session
                // key and whether an existing local row is matched instead of inserting.
                int me = 0;
                if (AppStatusManager.userId == fromUserId)
                    me = 1;

                // For P2P the session is keyed by the other user: the to id on the user's own
                // message, the sender on a received one. Example: user 7 receives from 12 with to
                // 7, so the session server id becomes 12.
                if (chatType == ChatType.P2P.getType()) {
                    // 单聊时对方发来的消息以发送者为会话
                    if (me != 1)
                        toSessionServerId = fromUserId;
                    // A P2P session is created only when none exists; an existing one is reused
                    // whether or not it is marked deleted.
                    Session session = Session.findBySessionServerIdAndChatType(toSessionServerId, chatType);
                    if (session == null) {
                        // Fallback name when no contact is stored; with a contact, its remark name
                        // wins over its plain name unless the remark is blank.
                        String sessionName = "好友";
                        Contact contact = Contact.findByUserId(toSessionServerId);
                        if (contact != null) {
                            if (StringUtil.isBlank(contact.getRemarkName())) {
                                sessionName = contact.getName();
                            } else {
                                sessionName = contact.getRemarkName();
                            }
                            // The row is saved before its name and timestamps are set, so getId()
                            // has a value for the following update call.
                            Session session1 = new Session();
                            session1.setSessionServerId(toSessionServerId);
                            session1.setChatType(chatType);
                            session1.save();
                            session1.setName(sessionName);
                            session1.setCreatedDatetime(new Date());
                            session1.setUpdatedDatetime(new Date());
                            session1.update(session1.getId());
                            sessionIdList.add(session1.getId());
                        } else {
                            // Without a contact, a received message names the session after the
                            // sender's fromName, while the user's own message keeps the fallback
                            // name.
                            if (me != 1) {
                                sessionName = userName;
                            }
                            Session session1 = new Session();
                            session1.setSessionServerId(toSessionServerId);
                            session1.setChatType(chatType);
                            session1.save();
                            session1.setName(sessionName);
                            session1.setCreatedDatetime(new Date());
                            session1.setUpdatedDatetime(new Date());
                            session1.update(session1.getId());
                            sessionIdList.add(session1.getId());
                        }
                    }
                    // Every P2P message adds its peer to the refresh set, even when the session
                    // already existed.
                    p2pIdList.add(toSessionServerId);
                } else {
                    // Group and service-platform messages key the session by the to id directly.
                    Session session = Session.findBySessionServerIdAndChatType(toSessionServerId, chatType);
                    if (session == null) {
                        // Name falls back from the group's remark name to its plain name and stays
                        // empty without a Groups row; such a group is fetched after the loop
                        // through sessionIdList.
                        String sessionName = "";
                        Groups group = Groups.findByGroupId(toSessionServerId);
                        if (group != null) {
                            if (!StringUtil.isBlank(group.getRemarkName())) {
                                sessionName = group.getRemarkName();
                            } else if (!StringUtil.isBlank(group.getName())) {
                                sessionName = group.getName();
                            }
                        }

                        Session session1 = new Session();
                        session1.setSessionServerId(toSessionServerId);
                        session1.setChatType(chatType);
                        session1.save();
                        session1.setName(sessionName);
                        session1.setCreatedDatetime(new Date());
                        session1.setUpdatedDatetime(new Date());
                        session1.update(session1.getId());
                        sessionIdList.add(session1.getId());

                        // Only these two chat types are queued for refresh; any other non-P2P type
                        // still gets a session but no observer update.
                        if (ChatType.GROUP.getType() == chatType)
                            groupIdList.add(toSessionServerId);
                        else if(ChatType.SERVICE_PLATFORM.getType() == chatType)
                            servicePlatformIdList.add(toSessionServerId);
                    }else {
                        // An existing session marked deleted is left out of the refresh sets,
                        // though its message is still stored below, without the unread flag.
                        if(!session.isDeleted()) {
                            if (ChatType.GROUP.getType() == chatType)
                                groupIdList.add(toSessionServerId);
                            else if (ChatType.SERVICE_PLATFORM.getType() == chatType)
                                servicePlatformIdList.add(toSessionServerId);
                        }
                    }
                }

                // A to id of 0 is skipped before any lookup, so that message is neither stored nor
                // followed by a syncKeyMax refresh in this iteration.
                if (toSessionServerId == 0)
                    continue;

                // Looked up again so a session created above is found too; a null result leaves
                // sessionId at 0 and skips the message.
                Session session = Session.findBySessionServerIdAndChatType(toSessionServerId, chatType);
                long sessionId = 0;
                if (session != null)
                    sessionId = session.getId();
                if (sessionId == 0)
                    continue;

                // updatedDatetime is touched for every message that gets here, including ones
                // already stored under the same syncKey.
                session.setUpdatedDatetime(new Date());
                session.update(session.getId());

                // A stored row with this syncKey means the message was synced before: it is
                // neither re-added nor broadcast, but syncKeyMax is still refreshed at the end of
                // the iteration.
                Message message = Message.findBySyncKey(syncKey);
                if (message == null) {
                    Long messageId = 0L;
                    boolean isAddMessage = false;

                    // For the user's own message, key is the localId it was sent with; a row with
                    // that id in this session gets the server syncKey and timestamp copied onto
                    // it, otherwise a fresh row is inserted.
                    if (me == 1) {
                        Message msg1 = Message.findByIdAndSessionServerIdAndChatType(key, toSessionServerId, chatType);
                        if (msg1 != null)
                            messageId = msg1.getId();
                        if (messageId == 0) {
                            msg1 = new Message();
                            msg1.setSyncKey(syncKey);
                            msg1.setSessionId(sessionId);
                            msg1.setSessionServerId(toSessionServerId);
                            msg1.setChatType(chatType);
                            msg1.setUserId(fromUserId);
                            msg1.setMessageType(type);
                            msg1.setContent(content);
                            msg1.setMe(me);
                            msg1.setCreatedDatetime(new Date(createdDatetime));
                            msg1.save();

                            messageId = msg1.getId();
                        } else {
                            msg1.setSyncKey(syncKey);
                            msg1.setCreatedDatetime(new Date(createdDatetime));
                            msg1.update(messageId);
                        }
                    } else {
                        // Received messages are inserted without a matching step; they are marked
                        // unread only when the session is not marked deleted.
                        Message msg1 = new Message();
                        msg1.setSyncKey(syncKey);
                        msg1.setSessionId(sessionId);
                        msg1.setSessionServerId(toSessionServerId);
                        msg1.setChatType(chatType);
                        msg1.setUserId(fromUserId);
                        msg1.setMessageType(type);
                        msg1.setContent(content);
                        msg1.setMe(me);
                        msg1.setCreatedDatetime(new Date(createdDatetime));
                        if (!session.isDeleted())
                            msg1.setUnread(true);
                        msg1.save();
                        messageId = msg1.getId();

                        Session session1 = new Session();
                        session1.setUpdatedDatetime(new Date());
                        session1.update(sessionId);

                        // isAddMessage is set only on this branch, so the later test me == 1 ||
                        // !isAddMessage holds exactly when me is 1.
                        isAddMessage = true;

                        // Notice
                        if (type == ChatMsgType.NOTICE) {
                            // NOTICE content is passed on only after save(), so the row handed
                            // over already has its id.
                            NoticeAttachment.notice(msg1);
                        }

                        // For service-platform chats a sender with no stored Contact is fetched
                        // and saved through ImApiUtils.
                        if (ChatType.SERVICE_PLATFORM.getType() == chatType && Contact.findByUserId(fromUserId) == null)
                            ImApiUtils.getUserInfoAndSave(fromUserId);
                    }

                    // messageId stays 0 only when no row id was obtained; such a message gets no
                    // map and no intent.
                    if (messageId == 0)
                        continue;

                    // id and key both carry the local row id; syncKey goes out as a string to keep
                    // its full long value, while the long ids are cast to int.
                    WritableMap messageInfo = new WritableNativeMap();
                    messageInfo.putInt("id", messageId.intValue());
                    messageInfo.putInt("key", messageId.intValue());
                    messageInfo.putString("syncKey", String.valueOf(syncKey));
                    messageInfo.putInt("sessionId", (int) sessionId);
                    messageInfo.putInt("sessionServerId", (int) toSessionServerId);
                    messageInfo.putInt("chatType", chatType);
                    messageInfo.putInt("userId", (int) fromUserId);
                    messageInfo.putInt("messageType", type);
                    messageInfo.putString("messageContent", content);
                    messageInfo.putInt("me", me);
                    messageInfo.putString("fromName", userName);
                    messageInfo.putString("userName", userName);
                    messageList.pushMap(messageInfo);

                    // For the user's own messages only group member add and remove notices are
                    // broadcast; other own messages add a map but no intent.
                    if (me == 1 || !isAddMessage) {
                        if (me == 1) {
                            if (type == ChatMsgType.NOTICE ) {
								// 群成员增删通知
                                NoticeAttachment o = NoticeAttachment.parseJson(content);
                                if (o instanceof DelMemberNotice || o instanceof AddMemberNotice) {
									Intent intent = new Intent();
									intent.setAction("newMsg");
									intent.putExtra("msgId", messageId);
									intent.putExtra("cType", chatType);
									intent.putExtra("from", fromUserId);
									intent.putExtra("fromName", userName);
									intent.putExtra("mType", type);
									intent.putExtra("content", content);
									intent.putExtra("me", me);
                    				intent.putExtra("syncKey", syncKey);
                    				intent.putExtra("sessionId", sessionId);
                    				intent.putExtra("sessionServerId", (int) toSessionServerId);
									intent.putExtra("createdDateTime", DateUtils.format(new Date(createdDatetime)));
									intentList.add(intent);

									// The newMsgNotice companion is dropped for a group marked
									// no-disturb.
									if (chatType == ChatType.GROUP.getType()) {
										if (!Groups.isNoDisturb(toSessionServerId)) {
											Intent intent2 = new Intent();
											intent2.setAction("newMsgNotice");
											intentNoticeList.add(intent2);
										}
									}
								}
							}
						}
					} else {
						// In this branch every message gets a newMsg intent; the newMsgNotice
						// companion is dropped only for a no-disturb group, so P2P and
						// service-platform messages always get one.
						Intent intent = new Intent();
						intent.setAction("newMsg");
						intent.putExtra("msgId", messageId);
						intent.putExtra("cType", chatType);
						intent.putExtra("from", fromUserId);
						intent.putExtra("fromName", userName);
						intent.putExtra("mType", type);
						intent.putExtra("content", content);
						intent.putExtra("me", me);
						intent.putExtra("syncKey", syncKey);
						intent.putExtra("sessionId", sessionId);
						intent.putExtra("sessionServerId", (int) toSessionServerId);
						intent.putExtra("createdDateTime", DateUtils.format(new Date(createdDatetime)));
						intentList.add(intent);

						if (chatType == ChatType.GROUP.getType()) {
							if (!Groups.isNoDisturb(toSessionServerId)) {
								Intent intent2 = new Intent();
								intent2.setAction("newMsgNotice");
								intentNoticeList.add(intent2);
							}
						} else {
							Intent intent2 = new Intent();
							intent2.setAction("newMsgNotice");
							intentNoticeList.add(intent2);
						}
					}
				}
				// Message.max reads the largest syncKey across the whole local table, not only
				// this batch, so it covers every key saved so far in the loop.
				syncKeyMax = Message.max(Message.class, "syncKey", long.class);
			}

			// 如果存在群组session无群组信息主动请求
			for (long item : sessionIdList) {
				// Only sessions created in this batch are checked; a group or service-platform
				// session with no Groups row triggers a fetch by its server id.
				long serverId = 0;
				Session session = Session.findById(item);
				if (session != null)
					serverId = session.getSessionServerId();
				if (serverId == 0)
					continue;

				if (session.getChatType() == ChatType.GROUP.getType() || session.getChatType() == ChatType.SERVICE_PLATFORM.getType()) {
					Groups group = Groups.findByGroupId(serverId);
					if (group == null)
						ImApiUtils.getGroupByGroupId(serverId);
				}
			}

			// Acknowledges up to syncKeyMax, the largest syncKey stored locally, whenever any
			// message reached the end of the loop, including ones already stored.
			if (syncKeyMax > 0)
				SocketIO.getInstance().syncMsg(AppStatusManager.userId, syncKeyMax);
			// Nothing is broadcast unless at least one message was added or matched.
			if (messageList.size() > 0) {
				// Intents go out only now, after all rows are written, and every newMsg broadcast
				// precedes every newMsgNotice one.
				if (!intentList.isEmpty()) {
					for (Intent i: intentList)
						LocalManager.getInstance().localBroadcastManager.sendBroadcast(i);
				}
				if (!intentNoticeList.isEmpty()) {
					for (Intent i: intentNoticeList)
						LocalManager.getInstance().localBroadcastManager.sendBroadcast(i);
				}

				// Group sessions join the P2P list and go to IMSessionObservable; only
				// service-platform sessions go to IMServicePlatformObservable.
				List<IMSession> imp2pSessionList = new ArrayList<>();
				List<IMSession> imServicePlatformSessionList = new ArrayList<>();
				for (Long p2pId : p2pIdList) {
					IMSession imSession = SessionDao.queryIMSessionList(ChatType.P2P.getType(), p2pId);
					if (imSession != null)
						imp2pSessionList.add(imSession);
				}

				for (Long groupId : groupIdList) {
					IMSession imSession = SessionDao.queryIMSessionList(ChatType.GROUP.getType(), groupId);
					if (imSession != null)
						imp2pSessionList.add(imSession);
				}

				for (Long servicePlatformId : servicePlatformIdList) {
					IMSession imSession = SessionDao.queryIMSessionList(ChatType.SERVICE_PLATFORM.getType(), servicePlatformId);
					if (imSession != null)
						imServicePlatformSessionList.add(imSession);
				}

				if (!imp2pSessionList.isEmpty()) {
					IMSessionObservable.getInstance().notifyDataChange(imp2pSessionList);
				}


				if (!imServicePlatformSessionList.isEmpty()) {
					IMServicePlatformObservable.getInstance().notifyDataChange(imServicePlatformSessionList);
				}

				// Last step: an unReadCount event with an empty map is dispatched through
				// EventProcessor after the observers are notified.
				EventProcessor.getInstance().handleEvent("unReadCount", new WritableNativeMap());
            }
        } catch (Exception e) {
            // Catches the precondition throws as well as any parse or database error; the rest of
            // the batch, the acknowledgement and the broadcasts are then skipped.
            Log.e("eventHandler", "异常", e);
        }
    }
}
