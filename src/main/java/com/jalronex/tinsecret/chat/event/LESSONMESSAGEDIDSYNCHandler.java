/*
 * Stores one incoming lesson chat message and announces it inside the app. The ReadableMap
 * overload does nothing, so this handler only does work when called with a plain Map. For the
 * LESSON chat type, it finds or creates the session keyed by the message's "to" id. It then saves
 * the message, skipping duplicates by syncKey. For messages the user sent, it matches the locally
 * saved copy by localId. Messages from others are broadcast as a "newMsg" intent, and their
 * danmaku are broadcast without being stored. The user's own danmaku are ignored entirely.
 */
package com.jalronex.tinsecret.chat.event;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.ReadableMap;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.sql.model.Session;
import com.jalronex.tinsecret.chat.utils.DateUtils;
import com.jalronex.tinsecret.chat.utils.ImApiUtils;

import java.util.Date;
import java.util.Map;

public class LESSONMESSAGEDIDSYNCHandler extends AbstractEventHandler {
    /**
     * This overload is deliberately empty.
     */
    @Override
    public void handleEvent(ReadableMap params) {
    }

    @Override
    public void handleEvent(Map<String, Object> params) {
        try {

            if (!AppStatusManager.userLogin
                    || null == AppStatusManager.userId
                    || StringUtil.isBlank(AppStatusManager.userName)) {
                throw new Exception();
            }
            if (StringUtil.isBlank(AppStatusManager.urlForUserDB)) {
                throw new Exception();
            }

            String msg;
            long from, to = 0;
            int cType;
            String fromName;
            int at;
            int mType;
            long ts;
            long msgId = 0;
            Long syncKey;
            long localId;
            long sessionId = 0;
            // stays 0 unless the message belongs to a lesson session
            long sessionServerId = 0;
            int me;
            // Each cast needs the exact boxed type. syncKey, localId, from, to and ts must be
            // Long, and cType, mType and at must be Integer. A wrong type, or a missing
            // primitive-bound value, throws, and the outer catch logs it before anything is
            // stored.
            syncKey = (Long) params.get("syncKey");
            localId = (Long) params.get("localId");
            cType = (Integer) params.get("cType");
            from = (Long) params.get("from");
            to = (Long) params.get("to");
            fromName = (String) params.get("fromName");
            mType = (Integer) params.get("mType");
            msg = (String) params.get("msg");
            ts = (Long) params.get("ts");
            at = (Integer) params.get("at");

            if (AppStatusManager.userId == from) {
                me = 1;
            } else {
                me = 0;
            }
            // For any other chat type, sessionId and sessionServerId stay 0 in both the stored
            // message and the broadcast.
            if (cType == ChatType.LESSON.getType()) {
                Session session = Session.findBySessionServerIdAndChatType(to, cType);
                if (null == session) {
                    String sName = "";
                    // A session first opened by the user's own message gets a fixed label.
                    // Otherwise it takes the sender's name.
                    if (me == 1) {
                        sName = "课堂";
                    } else {
                        sName = fromName;
                    }
                    Session newSession = new Session();
                    newSession.setSessionServerId(to);
                    newSession.setChatType(cType);
                    // The session is saved first so it has an id. Its name and dates are then
                    // written by update on that id.
                    newSession.save();
                    newSession.setName(sName);
                    newSession.setCreatedDatetime(new Date());
                    newSession.setUpdatedDatetime(new Date());
                    newSession.update(newSession.getId());
                    sessionId = newSession.getId();
                    sessionServerId = to;
                } else {
                    // For an existing session only the updated time is bumped.
                    session.setUpdatedDatetime(new Date());
                    session.update(session.getId());
                    sessionId = session.getId();
                    sessionServerId = to;
                }


            }

            // The user's own messages are never broadcast.
            boolean broadcast = true;
            if (me == 1) {
                broadcast = false;
                if (mType == ChatMsgType.DANMAKU) {
                    return;
                }
                // If a message with this syncKey is already stored, nothing changes.
                Message msgLocal = Message.findBySyncKey(syncKey);
                if (null == msgLocal) {
                    // localId is the id of the row saved when the message was sent. A match
                    // confirms that row by stamping the server syncKey and timestamp onto it. With
                    // no match, a new row is saved.
                    Message message = Message.findByIdAndSessionServerIdAndChatType(localId, sessionServerId, cType);
                    if (null == message) {
                        Message newMsg = new Message();
                        newMsg.setSyncKey(syncKey);
                        newMsg.setSessionId(sessionId);
                        newMsg.setSessionServerId(sessionServerId);
                        newMsg.setChatType(cType);
                        newMsg.setUserId(from);
                        newMsg.setMessageType(mType);
                        newMsg.setContent(msg);
                        newMsg.setMe(me);
                        newMsg.setFromName(fromName);
                        newMsg.setCreatedDatetime(new Date(ts));
                        newMsg.save();
                        msgId = newMsg.getId();
                    } else {
                        message.setSyncKey(syncKey);
                        message.setCreatedDatetime(new Date(ts));
                        message.update(message.getId());
                        msgId = message.getId();
                    }
                }
            } else {
                // Danmaku from others skip storage but are still broadcast, with msgId left at 0.
                if (mType != ChatMsgType.DANMAKU) {
                    Message msgLocal = Message.findBySyncKey(syncKey);
                    if (null == msgLocal) {
                        Message newMsg = new Message();
                        newMsg.setSyncKey(syncKey);
                        newMsg.setSessionId(sessionId);
                        newMsg.setSessionServerId(sessionServerId);
                        newMsg.setChatType(cType);
                        newMsg.setUserId(from);
                        newMsg.setFromName(fromName);
                        newMsg.setMessageType(mType);
                        newMsg.setContent(msg);
                        newMsg.setMe(me);
                        newMsg.setCreatedDatetime(new Date(ts));
                        newMsg.save();
                        msgId = newMsg.getId();
                        // A blank fromName is filled from the contact only for the broadcast. The
                        // saved message keeps the blank name.
                        Contact contact = Contact.findByUserId(from);
                        if (null == contact) {
                            ImApiUtils.getUserInfoAndSave(from);
                        } else {
                            if (StringUtil.isBlank(fromName) && !StringUtil.isBlank(contact.getName())) {
                                fromName = contact.getName();
                            }
                        }
                    } else {
                        // A duplicate is broadcast again with the id of the row already stored.
                        msgId = msgLocal.getId();
                    }
                }

            }


            if (broadcast) {
                Intent it = new Intent();
                it.setAction("newMsg");
                it.putExtra("msgId", msgId);
                it.putExtra("cType", cType);
                it.putExtra("from", from);
                it.putExtra("fromName", fromName);
                it.putExtra("mType", mType);
                it.putExtra("content", msg);
                it.putExtra("me", me);
                it.putExtra("sessionId", sessionId);
                it.putExtra("syncKey", syncKey);
                // sessionServerId is put as an int extra, unlike the long ids beside it, so
                // readers must use getIntExtra. Values beyond int range wrap.
                it.putExtra("sessionServerId", (int) sessionServerId);
                it.putExtra("createdDateTime", DateUtils.format(new Date(ts)));
                LocalManager.getInstance().localBroadcastManager.sendBroadcast(it);
            }
        } catch (Exception e) {
            Log.e("eventHandler", "异常", e);
        }

    }
}
