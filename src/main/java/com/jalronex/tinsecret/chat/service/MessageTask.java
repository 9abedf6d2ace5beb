/*
 * Sends outgoing chat messages on background threads, routing lesson messages to LessonSocketIO
 * and all others to SocketIO. For a new send, each path finds or creates the local Session for the
 * recipient id and chat type. It then stores a local Message row (lesson DANMAKU messages
 * excepted), builds a JSON payload carrying that row's id as "localId", and hands it to the
 * socket. The outcome is reported through a local broadcast with action "sendMsgRes", sent whether
 * or not the send succeeded. resendMsg skips the database and reuses the id already on the
 * message.
 */
package com.jalronex.tinsecret.chat.service;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.client.SocketIO;
import com.jalronex.tinsecret.chat.client.lesson.LessonSocketIO;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.msg.Message;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.sql.model.Session;

import java.util.Date;

import org.json.JSONObject;

public class MessageTask {

    public static final String TAG = "MessageTask";

    /**
     * Returns at once, because the chosen path does its work on a new thread. The catch here only
     * sees failures on the calling thread, such as a null message; errors inside the thread are
     * logged there.
     */
    public void sendMsg(final Message message){
        try {
            if(ChatType.LESSON.getType() == message.getcType()){
                sendLessonMsg(message);
            }
            else {
                sendNormalMsg(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "sendMsg", e);
        }
    }


    private void sendNormalMsg(final Message message) {
        // A new Thread is started for each call, so messages sent in quick succession can reach
        // the database and the socket in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject msgJson = new JSONObject();
                // The intent is built before the try so the finally block can send it on every
                // outcome. content and mType are always present, while msgId and sessionId are
                // added only after the socket call returns, so their absence marks a send that
                // failed before that point.
                Intent intent = new Intent();
                intent.setAction("sendMsgRes");
                intent.putExtra("content",message.getContent());
                intent.putExtra("mType",message.getmType());
                try {
                    //更新会话
                    Session session;
                    // The lock on MessageTask.class makes the lookup and possible creation of a
                    // session run one at a time across concurrent normal sends. Without it, two
                    // sends to the same new recipient could each insert a Session for the pair
                    // that LitePalManager's unique index on session(sessionserverid, chattype)
                    // covers.
                    synchronized (MessageTask.class) {
                    session = Session.findBySessionServerIdAndChatType(message.getTo(), message.getcType());
                    if (session == null) {
                        // A P2P recipient is named from the contact's remark name; every other
                        // chat type takes the group branch below.
                        if(message.getcType() == ChatType.P2P.getType()) {
                            final Contact contact = Contact.findByUserId(message.getTo());
                            if(contact != null){
                                final String name = contact.getRemarkName();
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                // The row is saved first with only its key fields, then saved
                                // again after the name and both timestamps are set; the second
                                // save writes to the same row.
                                session.save();

                                session.setName(name);
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            }else {
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                session.save();

                                // Without a matching contact, the session gets a fixed default
                                // name.
                                session.setName("好友");
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            }
                        } else if (session == null) {
                            Groups group = Groups.findByGroupId(message.getTo());
                            // Name preference is the remark name if not blank, else the group name
                            // if not blank, else the empty string; a missing group also leaves it
                            // empty. Example: remark "" and name "Team" gives "Team".
                            String groupName = "";
                            if(group!=null){
                                if (!StringUtil.isBlank(group.getRemarkName())) {
                                    groupName = group.getRemarkName();
                                } else if (!StringUtil.isBlank(group.getName())) {
                                    groupName = group.getName();
                                }
                            }

                            session = new Session();
                            session.setSessionServerId(message.getTo());
                            session.setChatType(message.getcType());
                            session.save();

                            session.setName(groupName);
                            session.setCreatedDatetime(new Date());
                            session.setUpdatedDatetime(new Date());
                            session.save();
                        }
                    } else {
                        // An existing session only has its updated time set to now; update(id)
                        // writes that change to the row with this id.
                        session.setUpdatedDatetime(new Date());
                        session.update(session.getId());
                    }
                    }
                    if (session == null) {
                        return;
                    }

                    //本地消息缓存
                    com.jalronex.tinsecret.chat.sql.model.Message msg = new com.jalronex.tinsecret.chat.sql.model.Message();
                    // The local copy is saved before sending because its generated id, set only by
                    // save(), becomes the payload's localId and the broadcast's msgId.
                    msg.setSessionId(session.getId());
                    msg.setSessionServerId(message.getTo());
                    msg.setChatType(message.getcType());
                    // The sender is the current user held in AppStatusManager.userId.
                    msg.setUserId(AppStatusManager.userId);
                    msg.setMessageType(message.getmType());
                    msg.setContent(message.getContent());
                    msg.setMe(message.getMe());
                    msg.setCreatedDatetime(new Date());
                    msg.save();

                    msgJson.put("localId", msg.getId());
                    msgJson.put("cType", message.getcType());
                    msgJson.put("from", AppStatusManager.userId);
                    msgJson.put("fromName", AppStatusManager.userName);
                    msgJson.put("to", message.getTo());
                    msgJson.put("msg", message.getContent());
                    msgJson.put("mType", message.getmType());
                    msgJson.put("me", message.getMe());
                    msgJson.put("version", 1);
                    // If sendMessage throws, the session and local row written above stay in
                    // place, and the broadcast goes out without msgId and sessionId.
                    SocketIO.getInstance().sendMessage(msgJson);
                    intent.putExtra("msgId",msg.getId());
                    intent.putExtra("sessionId",session.getId());
                } catch (Exception e) {
                    Log.e(TAG, "run: sendMessage", e);
                } finally {
                    // Runs after success, failure or an early return alike.
                    LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
                }
            }
        }).start();

    }



    /**
     * Follows the same steps as sendNormalMsg, with three differences: the session lookup runs
     * outside the MessageTask.class lock, the stored row also records fromName, and DANMAKU
     * messages are not stored at all.
     */
    private void sendLessonMsg(final Message message){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject msgJson = new JSONObject();
                Intent intent = new Intent();
                intent.setAction("sendMsgRes");
                intent.putExtra("content",message.getContent());
                intent.putExtra("mType",message.getmType());
                try {
                    //更新会话
                    Session session = Session.findBySessionServerIdAndChatType(message.getTo(), message.getcType());
                    if (session == null) {
                        if(message.getcType() == ChatType.P2P.getType()) {
                            final Contact contact = Contact.findByUserId(message.getTo());
                            if(contact != null){
                                final String name = contact.getRemarkName();
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                session.save();

                                session.setName(name);
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            }else {
                                session = new Session();
                                session.setSessionServerId(message.getTo());
                                session.setChatType(message.getcType());
                                session.save();

                                session.setName("好友");
                                session.setCreatedDatetime(new Date());
                                session.setUpdatedDatetime(new Date());
                                session.save();
                            }
                        } else if (session == null) {
                            Groups group = Groups.findByGroupId(message.getTo());
                            String groupName = "";
                            if(group!=null){
                                if (!StringUtil.isBlank(group.getRemarkName())) {
                                    groupName = group.getRemarkName();
                                } else if (!StringUtil.isBlank(group.getName())) {
                                    groupName = group.getName();
                                }
                            }

                            session = new Session();
                            session.setSessionServerId(message.getTo());
                            session.setChatType(message.getcType());
                            session.save();

                            session.setName(groupName);
                            session.setCreatedDatetime(new Date());
                            session.setUpdatedDatetime(new Date());
                            session.save();
                        }
                    } else {
                        session.setUpdatedDatetime(new Date());
                        session.update(session.getId());
                    }
                    if (session == null) {
                        return;
                    }

                    // DANMAKU messages get no local row, so the payload carries localId 0 and the
                    // broadcast has no msgId, though the session is still created or refreshed
                    // above.
                    if(message.getmType() != ChatMsgType.DANMAKU) {
                        //本地消息缓存
                        com.jalronex.tinsecret.chat.sql.model.Message msg = new com.jalronex.tinsecret.chat.sql.model.Message();
                        msg.setSessionId(session.getId());
                        msg.setSessionServerId(message.getTo());
                        msg.setChatType(message.getcType());
                        msg.setUserId(AppStatusManager.userId);
                        msg.setMessageType(message.getmType());
                        msg.setContent(message.getContent());
                        msg.setFromName(message.getFromName());
                        msg.setMe(message.getMe());
                        msg.setCreatedDatetime(new Date());
                        msg.save();

                        msgJson.put("localId", msg.getId());
                        intent.putExtra("msgId",msg.getId());
                    }
                    else{
                        msgJson.put("localId", 0);
                    }
                    msgJson.put("cType", message.getcType());
                    msgJson.put("from", AppStatusManager.userId);
                    msgJson.put("fromName", AppStatusManager.userName);
                    msgJson.put("to", message.getTo());
                    msgJson.put("msg", message.getContent());
                    msgJson.put("mType", message.getmType());
                    msgJson.put("me", message.getMe());
                    msgJson.put("version", 1);
                    // Uses the lesson socket instead of SocketIO.
                    LessonSocketIO.getInstance().sendMessage(msgJson);

                    intent.putExtra("sessionId",session.getId());
                } catch (Exception e) {
                    Log.e(TAG, "run: sendMessage", e);
                } finally {
                    LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Builds the same payload as the send paths but reuses message.getMsgId() as localId. It
     * writes nothing locally and sends no broadcast, so a resend adds no second row. Errors are
     * only printed, not logged under TAG.
     */
    public void resendMsg(final Message message){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject msgJson = new JSONObject();
                    msgJson.put("localId", message.getMsgId());
                    msgJson.put("cType", message.getcType());
                    msgJson.put("from", AppStatusManager.userId);
                    msgJson.put("fromName", AppStatusManager.userName);
                    msgJson.put("to", message.getTo());
                    msgJson.put("msg", message.getContent());
                    msgJson.put("mType", message.getmType());
                    msgJson.put("me", message.getMe());
                    msgJson.put("version", 1);
                    // Picks the socket by chat type, the same test sendMsg uses.
                    if(ChatType.LESSON.getType() == message.getcType()){
                        LessonSocketIO.getInstance().sendMessage(msgJson);
                    }
                    else {
                        SocketIO.getInstance().sendMessage(msgJson);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
