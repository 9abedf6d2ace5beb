/*
 * Sends outgoing chat messages and records them locally. sendMsg picks the path by chat type:
 * LESSON goes to sendLessonMsg and the lesson socket, and every other type goes to sendNormalMsg
 * and the normal socket. Each send runs on a new thread. It finds or creates the Session for the
 * recipient and chat type, saves a Message row whose id becomes the payload's localId, and sends
 * the JSON. A "sendMsgRes" local broadcast then goes out whether or not those steps succeed. The
 * resend methods skip the database and the broadcast, rebuilding the payload from the message's
 * stored id. The sender's id and name come from AppStatusManager's static fields.
 */
package com.jalronex.tinsecret.chat.sdk.service;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.client.lesson.LessonSocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageTask {

    public static final String TAG = "MessageTask";

    /**
     * Returns at once; this catch only sees errors raised before a thread starts, such as reading
     * the chat type, while errors inside the threads are handled there.
     */
    public void sendMsg(final IMessage message) {
        try {
            if (ChatType.LESSON.getType() == message.getcType()) {
                sendLessonMsg(message);
            } else {
                sendNormalMsg(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "sendMsg", e);
        }
    }

    private void sendNormalMsg(final IMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                // The intent is filled before the try so the broadcast in the finally block always
                // carries content, mType and cType, even when a database or socket step throws.
                Intent intent = new Intent();
                intent.setAction("sendMsgRes");//消息发送的广播
                intent.putExtra("content", message.getContent());
                intent.putExtra("mType", message.getmType());
                intent.putExtra("cType", message.getcType());
                try {
                    Session session;
                    // The class lock makes concurrent sendNormalMsg threads take turns at
                    // find-or-create, so two first messages to the same recipient cannot each
                    // insert a separate session.
                    synchronized (MessageTask.class) {
                    session = Session.findBySessionServerIdAndChatType(message.getTo(), message.getcType());
                    if (null == session) {
                        // A one-to-one chat uses the contact's remark name as the session name, or
                        // "好友" when no contact row exists.
                        if (message.getcType() == ChatType.P2P.getType()) {
                            Contact contact = Contact.findByUserId(message.getTo());
                            if (null != contact) {
                                // The remark name is used as stored, even if it is empty.
                                String remarkName = contact.getRemarkName();
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                // The session is saved once with only its key fields, then saved
                                // again after the name and both timestamps are set.
                                session.save();

                                session.setName(remarkName);
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            } else {
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                session.save();

                                session.setName("好友");
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            }
                        } else {
                            if (null == session) {
                                // Name choice for any non-P2P chat: a non-blank group remark name
                                // wins, else a non-blank group name, else "". For example, an
                                // empty remark with the name "Team" gives "Team", and no Groups
                                // row gives "".
                                String name = "";
                                Groups groups = Groups.findByGroupId(message.getTo());
                                if (null != groups) {
                                    if (!StringUtil.isBlank(groups.getRemarkName())) {
                                        name = groups.getRemarkName();
                                    } else if (!StringUtil.isBlank(groups.getName())) {
                                        name = groups.getName();
                                    }
                                }
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                session.save();

                                session.setName(name);
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            }
                        }
                    } else {
                        // An existing session only has its update time refreshed, written back by
                        // its id.
                        session.setUpdatedDatetime(new Date());
                        session.update(session.getId());
                    }
                    }
                    if (null != session) {
                        // The Message row is saved before sending so its generated id can be sent
                        // as localId.
                        Message msg = new Message();
                        msg.setSessionId(session.getId());
                        msg.setSessionServerId(message.getTo());
                        msg.setChatType(message.getcType());
                        // The sender id is the current user's from AppStatusManager, not a value
                        // taken from the message.
                        msg.setUserId(AppStatusManager.userId);
                        msg.setMessageType(message.getmType());
                        msg.setContent(message.getContent());
                        msg.setMe(message.getMe());
                        msg.setCreatedDatetime(new Date());
                        msg.save();

                        object.put("localId", msg.getId());
                        object.put("cType", message.getcType());
                        object.put("from", AppStatusManager.userId);
                        object.put("fromName", AppStatusManager.userName);
                        object.put("to", message.getTo());
                        object.put("msg", message.getContent());
                        object.put("mType", message.getmType());
                        object.put("me", message.getMe());
                        // The payload always has version 1.
                        object.put("version", 1);
                        // Mentions are added only when the list is non-empty. Here getAts() must
                        // not be null, or the exception is caught after the row is saved, so
                        // nothing is sent and the broadcast carries no ids.
                        if (!message.getAts().isEmpty()) {
                            object.put("at", new JSONArray(message.getAts()));
                        }

                        SocketClientManager.getInstance().sendMessage(object);

                        // The ids are put in only after sendMessage returns, so a broadcast
                        // without msgId or sessionId means the run stopped earlier.
                        intent.putExtra("msgId", msg.getId());
                        intent.putExtra("sessionId", session.getId());
                        intent.putExtra("sessionServerId", session.getSessionServerId());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: sendMessage", e);
                } finally {
                    // The broadcast is sent on every path, including after an exception.
                    LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Same steps as sendNormalMsg but without the class lock and without the "at" list. It also
     * stores fromName on the row, skips storing DANMAKU messages, and sends through
     * LessonSocketClientManager.
     */
    private void sendLessonMsg(final IMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                Intent intent = new Intent();
                intent.setAction("sendMsgRes");//消息发送的广播
                intent.putExtra("content", message.getContent());
                intent.putExtra("mType", message.getmType());
                intent.putExtra("cType", message.getcType());
                try {
                    // The lookup and creation here are not under MessageTask.class, unlike the
                    // normal path.
                    Session session = Session.findBySessionServerIdAndChatType(message.getTo(), message.getcType());
                    if (null == session) {
                        if (message.getcType() == ChatType.P2P.getType()) {
                            Contact contact = Contact.findByUserId(message.getTo());
                            if (null != contact) {
                                String remarkName = contact.getRemarkName();
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                session.save();

                                session.setName(remarkName);
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            } else {
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                session.save();

                                session.setName("好友");
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            }
                        } else {
                            if (null == session) {
                                String name = "";
                                Groups groups = Groups.findByGroupId(message.getTo());
                                if (null != groups) {
                                    if (!StringUtil.isBlank(groups.getRemarkName())) {
                                        name = groups.getRemarkName();
                                    } else if (!StringUtil.isBlank(groups.getName())) {
                                        name = groups.getName();
                                    }
                                }
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                session.save();

                                session.setName(name);
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            }
                        }
                    } else {
                        session.setUpdatedDatetime(new Date());
                        session.update(session.getId());
                    }
                    if (null != session) {
                        // message type 7 is sent without being stored locally
                        if (message.getmType() != ChatMsgType.DANMAKU) {
                            Message msg = new Message();
                            msg.setSessionId(session.getId());
                            msg.setSessionServerId(message.getTo());
                            msg.setChatType(message.getcType());
                            msg.setUserId(AppStatusManager.userId);
                            msg.setMessageType(message.getmType());
                            msg.setContent(message.getContent());
                            // Only the lesson path records the message's fromName on the stored
                            // row.
                            msg.setFromName(message.getFromName());
                            msg.setMe(message.getMe());
                            msg.setCreatedDatetime(new Date());
                            msg.save();

                            object.put("localId", msg.getId());
                            intent.putExtra("msgId", msg.getId());
                        } else {
                            // When nothing is stored, localId is sent as 0 and the broadcast gets
                            // no msgId, though it still gets the session ids below.
                            object.put("localId", 0);
                        }

                        object.put("cType", message.getcType());
                        object.put("from", AppStatusManager.userId);
                        object.put("fromName", AppStatusManager.userName);
                        object.put("to", message.getTo());
                        object.put("msg", message.getContent());
                        object.put("mType", message.getmType());
                        object.put("me", message.getMe());
                        object.put("version", 1);

                        LessonSocketClientManager.getInstance().sendMessage(object);

                        intent.putExtra("sessionId", session.getId());
                        intent.putExtra("sessionServerId", session.getSessionServerId());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: sendMessage", e);
                } finally {
                    LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Resend for lesson messages: it reuses message.getMsgId() as localId so the payload points at
     * the row already stored, writes nothing to the database, sends no broadcast, and only prints
     * failures.
     */
    public void resendLessonMsg(final IMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("localId", message.getMsgId());
                    object.put("cType", message.getcType());
                    object.put("from", AppStatusManager.userId);
                    object.put("fromName", AppStatusManager.userName);
                    object.put("to", message.getTo());
                    object.put("msg", message.getContent());
                    object.put("mType", message.getmType());
                    object.put("me", message.getMe());
                    object.put("version", 1);

                    LessonSocketClientManager.getInstance().sendMessage(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Normal-socket counterpart of resendLessonMsg, with the same payload fields plus the "at" list
     * when one is present.
     */
    public void resendChatMsg(final IMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("localId", message.getMsgId());
                    object.put("cType", message.getcType());
                    object.put("from", AppStatusManager.userId);
                    object.put("fromName", AppStatusManager.userName);
                    object.put("to", message.getTo());
                    object.put("msg", message.getContent());
                    object.put("mType", message.getmType());
                    object.put("me", message.getMe());
                    object.put("version", 1);
                    // Unlike sendNormalMsg, a null mention list is allowed here and simply leaves
                    // "at" out.
                    if (null != message.getAts() && !message.getAts().isEmpty()) {
                        object.put("at", new JSONArray(message.getAts()));
                    }

                    // No session update and no broadcast on this path; a failure is only logged.
                    SocketClientManager.getInstance().sendMessage(object);
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        }).start();
    }
}
