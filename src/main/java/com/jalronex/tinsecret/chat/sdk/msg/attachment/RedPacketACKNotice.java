/*
 * Reports that a red packet was claimed. sendNoticeMsg takes the local id of the packet's message,
 * sets that message's audioUnread flag, tells RedPacketPackedObservable listeners, and sends a
 * NOTICE to the packet's chat carrying the packet sender and its sync key. Receivers show the
 * notice through displayNoticeMsg, while executeNotice changes nothing. The static
 * redPacketOpenedNotify does the flag and observer steps without sending.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.observable.RedPacketPackedObservable;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;

import org.json.JSONObject;

/**
 * 红包领取通知
 */
public class RedPacketACKNotice extends NoticeAttachment {
    private static final String TAG = "RedPacketACKNotice";
    /**
     * Sync key of the packet's message, taken from getSyncKey1; it is 0 when parsed from JSON that
     * lacks it.
     */
    private long syncKey;
    /**
     * User id of whoever sent the red packet, not of the claimer.
     */
    private long sender;

    public long getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(long syncKey) {
        this.syncKey = syncKey;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", NoticeType.RedPacketACK.getType());
            json.put("syncKey", syncKey);
            json.put("sender", sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static RedPacketACKNotice parseJson(String data) {
        RedPacketACKNotice notice = new RedPacketACKNotice();
        try {
            JSONObject jsonObject = new JSONObject(data);
            notice.setType(NoticeType.RedPacketACK);
            // The type is set first, so it survives a later failure: a non-numeric syncKey throws
            // and leaves both syncKey and sender at 0.
            notice.setSyncKey(jsonObject.has("syncKey") ? jsonObject.getLong("syncKey") : 0);
            notice.setSender(jsonObject.has("sender") ? jsonObject.getLong("sender") : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    public String displayNoticeMsg(long sessionServerId, long fromUserId, String fromName) {
        StringBuffer fromBuffer = new StringBuffer();
        // The claimer and the packet sender each show as the fixed "你" label when they are the
        // local user. Otherwise their names appear unquoted, and the sender's name is looked up as
        // their group nickname.
        if (fromUserId == AppStatusManager.userId) {
            fromBuffer.append("你");
        } else {
            fromBuffer.append(fromName);
        }

        StringBuffer nameBuffer = new StringBuffer();
        if (sender == AppStatusManager.userId) {
            nameBuffer.append("你");
        } else {
            nameBuffer.append(GroupMember.getNickName(sessionServerId, sender));
        }
        // Example: with the local user as the claimer and someone else with id 42 as the sender,
        // the first slot gets "你" and the second gets GroupMember.getNickName(sessionServerId,
        // 42).
        return String.format("%1$s领取了%2$s的红包", fromBuffer.toString(), nameBuffer.toString());
    }

    @Override
    public void executeNotice(Message message) {
        Log.d(TAG, "RedPacketACKNotice=====executeNotice: ");
        //do nothing
    }


    /**
     * 发送提示消息
     */
    @Override
    public void sendNoticeMsg(long msgId) {
        // The parameter is a local message id, not a session id as in the base method; an unknown
        // id sends nothing.
        Message message = Message.findById(msgId);
        if (message != null) {
            try {
                // The flag is written through a blank Message that holds only audioUnread=true,
                // followed by update(msgId). A failure here is caught, so the observers and the
                // notice still go out.
                if (!message.isAudioUnread()) {
                    Message massage = new Message();
                    massage.setAudioUnread(true);
                    massage.update(msgId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            redPacketOpenedNotify(message.getSessionServerId(), message.getChatType(), msgId);
            //发送提示消息
            noticeMsg(message);
        }
    }

    private void noticeMsg(Message msg) {
        //记录发红包的人和同步键，发送领取通知
        setSender(msg.getUserId());
        // Both fields are filled from the packet message before toJson runs, because toJson reads
        // them.
        setSyncKey(msg.getSyncKey1());

        IMessage send = new IMessage();
        send.setMe(1);
        send.setmType(ChatMsgType.NOTICE);
        send.setContent(this.toJson());
        send.setTo(msg.getSessionServerId());
        // The chat type comes from the packet message, not a fixed GROUP, so the notice goes to
        // whatever kind of chat the packet was in.
        send.setcType(msg.getChatType());
        send.setFromName(AppStatusManager.userName);
        //发送消息
        MessageTask task = new MessageTask();
        task.sendMsg(send);
    }

    /***红包领取提示弹幕*/
    private void sendDanmuku(long sessionServerId, int chatType) {
        if (ChatType.LESSON.getType() == chatType) {//只有小课堂才发送弹幕提示
            IMessage send = new IMessage();
            send.setMe(1);
            send.setmType(ChatMsgType.DANMAKU);
            // The danmaku text names the local user, not the packet sender.
            send.setContent(String.format("%1$s领取了红包", AppStatusManager.userName));
            send.setTo(sessionServerId);
            send.setcType(chatType);
            send.setFromName(AppStatusManager.userName);
            //发送消息
            MessageTask task = new MessageTask();
            task.sendMsg(send);
        }
    }


    private static void redPacketOpenedNotify(Long sessionServerId, int cType, long msgId) {
        IMessage iMessage = new IMessage();
        iMessage.setMsgId(msgId);
        iMessage.setAudioUnread(true);
        iMessage.setTo(sessionServerId);
        iMessage.setcType(cType);
        // Observers get a minimal IMessage that carries only the message id, audioUnread=true, the
        // target and the chat type.
        RedPacketPackedObservable.getInstance().notifyDataChange(iMessage);
    }


    /**
     * Performs the same flag and observer steps as sendNoticeMsg without sending a notice; lookup
     * failures are caught and logged.
     */
    public static void redPacketOpenedNotify(long msgId) {
        try {
            Message message = Message.findById(msgId);
            if (message != null) {
                try {
                    if (!message.isAudioUnread()) {
                        Message massage = new Message();
                        massage.setAudioUnread(true);
                        massage.update(msgId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                redPacketOpenedNotify(message.getSessionServerId(), message.getChatType(), msgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "redPacketOpenedNotify: ", e);
        }
    }
}
