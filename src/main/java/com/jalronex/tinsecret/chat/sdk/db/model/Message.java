/*
 * Maps one chat message row for LitePal and gathers the static queries and updates that other code
 * runs against the message table. Rows are keyed by a local id, and most lookups filter by the
 * pair sessionServerId and chatType that identifies one conversation. Flags such as unread,
 * audioUnread, status and deleted are changed by updating a blank instance, so only the columns it
 * marks are written. toChatMsg and toChatMsgs copy rows into IMessage objects for the message
 * layer.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

public class Message extends DataSupport {

    /**
     * Column names as LitePal stores them; the first three are passed to setToDefault in the
     * update helpers below.
     */
    public static final String CO_AUDIO_UNREAD = "audioUnread";
    public static final String CO_STATUS = "status";
    public static final String CO_UNREAD = "unread";
    public static final String CO_SYNC_KEY = "syncKey1";

    private Long id;
    private Long syncKey1;

    private Long sessionId;
    private Long sessionServerId;
    private Integer chatType;

    private Long userId;
    private Integer messageType;
    private String content;
    private Integer me;

    private Date createdDatetime;
    /**
     * Soft-delete flag: deleteMsg sets it, and findLast skips rows where it is set.
     */
    @Column(defaultValue = "0")
    private boolean deleted;
    /**
     * Cleared in bulk per conversation by updateMsgUnRead and counted by countUnRead.
     */
    @Column(defaultValue = "0")
    private boolean unread;
    @Column(defaultValue = "0")
    private boolean audioUnread;
    @Column(defaultValue = "0")
    private boolean origImgWatch;
    /**
     * Zero by default; updateMsgStatus writes other status codes here and resets the column to its
     * default for IMMsgStatus.SUCCESS.
     */
    @Column(defaultValue = "0")
    private Integer status;
    @Column(defaultValue = "0")
    private Integer revertType;
    private String fromName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSyncKey1() {
        return syncKey1;
    }

    public void setSyncKey1(Long syncKey1) {
        this.syncKey1 = syncKey1;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getSessionServerId() {
        return sessionServerId;
    }

    public void setSessionServerId(Long sessionServerId) {
        this.sessionServerId = sessionServerId;
    }

    public Integer getChatType() {
        return chatType;
    }

    public void setChatType(Integer chatType) {
        this.chatType = chatType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public Integer getMe() {
        return me;
    }

    public void setMe(Integer me) {
        this.me = me;
    }

    public Date getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(Date createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public boolean isAudioUnread() {
        return audioUnread;
    }

    public void setAudioUnread(boolean audioUnread) {
        this.audioUnread = audioUnread;
    }

    public boolean isOrigImgWatch() {
        return origImgWatch;
    }

    public void setOrigImgWatch(boolean origImgWatch) {
        this.origImgWatch = origImgWatch;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRevertType() {
        return revertType;
    }

    public void setRevertType(Integer revertType) {
        this.revertType = revertType;
    }

    /**
     * Returns the first row whose syncKey1 equals the key, or null when none matches; if several
     * rows share the key, the database decides which one comes first.
     */
    public static Message findBySyncKey(long syncKey) {
        List<Message> list = where(" syncKey1=?", String.valueOf(syncKey)).find(Message.class);
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Matches the local id together with the conversation, so an id that belongs to another
     * conversation yields null rather than that row.
     */
    public static Message findByIdAndSessionServerIdAndChatType(long id, long sessionServerId, int chatType) {
        List<Message> list = where(" id=? and sessionServerId=? and chatType=?", String.valueOf(id),
                String.valueOf(sessionServerId), String.valueOf(chatType)).find(Message.class);
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Removes the conversation's rows from the table outright, unlike deleteMsg, which only flags
     * a row.
     */
    public static void deleteBySessionServerIdAndChatType(long sessionServerId, int chatType) {
        deleteAll(Message.class, " sessionServerId=? and chatType=? ", String.valueOf(sessionServerId), String.valueOf(chatType));
    }

    /**
     * Loads one page of a session's messages of the given type, newest first, and hands the list
     * to callback once LitePal's async find completes. The anchor chatMsg decides the page: with
     * createdDateTime 0, the newest pageSize rows come back; with a time T, only rows created
     * before T. Passing the oldest message of the last page therefore fetches the next older page.
     * For pageSize 20 and T set, the condition is messageType, sessionId and createdDatetime < T,
     * ordered descending, limit 20.
     */
    public static void queryMessageListByType(int messageType, IMessage chatMsg, int pageSize, FindMultiCallback callback) throws ParseException {
        StringBuilder querySql = new StringBuilder();
        querySql.append(" messageType=? "); //消息类型(图片|语音|文件...)
        querySql.append(" and sessionId=? ");
        // A non-positive time means there is no anchor, so the older-than bound is added only when
        // a real time is given.
        if (chatMsg.getCreatedDateTime() > 0) {
            querySql.append(" and createdDatetime").append(" < ?");
            String sql = querySql.append(" order by createdDatetime desc ").toString();
            where(sql, String.valueOf(messageType),
                    String.valueOf(chatMsg.getSessionId()),
                    String.valueOf(chatMsg.getCreatedDateTime()))
                    .limit(pageSize).findAsync(Message.class).listen(callback);
        } else {
            String sql = querySql.append(" order by createdDatetime desc ").toString();
            where(sql, String.valueOf(messageType),
                    String.valueOf(chatMsg.getSessionId()))
                    .limit(pageSize).findAsync(Message.class).listen(callback);
        }
    }

    /**
     * Clears unread on every unread row of one conversation and returns after the write. A blank
     * Message is used, so only the field marked by setToDefault is written. Calling
     * setUnread(false) instead would leave the column untouched, since LitePal's update skips
     * fields still at their Java default.
     */
    public static void updateMsgUnRead(long sessionServerId, int chatType) {

        Message msg = new Message();
        msg.setToDefault(CO_UNREAD);
        msg.updateAll(" sessionServerId=? and chatType=? and unread=? ", String.valueOf(sessionServerId),
                String.valueOf(chatType), String.valueOf(1));
    }

    /**
     * Clears audioUnread on the row with this id and leaves every other column as stored.
     */
    public static void updateAudioUnread(long id) {
        Message msg = new Message();
        msg.setToDefault(CO_AUDIO_UNREAD);
        msg.update(id);
    }

    /**
     * Writes a new status to the row with this id. SUCCESS is not written as its own code but by
     * resetting the column to its default; any other code is written through setStatus.
     */
    public static void updateMsgStatus(long id, int status) {
        Message msg = new Message();
        if (IMMsgStatus.SUCCESS.getStatus() == status) {
            msg.setToDefault(CO_STATUS);
        } else {
            msg.setStatus(status);
        }
        msg.update(id);
    }

    /**
     * Same bulk clear as updateMsgUnRead, but handed to updateAllAsync, so it returns before the
     * rows change and the result is not observed here.
     */
    public static void updateMsgUnReadSync(long sessionServerId, int chatType) {
        Message msg = new Message();
        msg.setToDefault(CO_UNREAD);
        msg.updateAllAsync(" sessionServerId=? and chatType=? and unread=? ", String.valueOf(sessionServerId),
                String.valueOf(chatType), String.valueOf(1));
    }

    /**
     * Counts unread rows of one conversation; the deleted flag is not part of the condition, so a
     * flagged message still counts while it is unread.
     */
    public static int countUnRead(long sessionServerId, int chatType) {
        return where(" sessionServerId=? and chatType=? and unread=1 ", String.valueOf(sessionServerId),
                String.valueOf(chatType)).count(Message.class);
    }

    /**
     * Counts unread rows across every conversation of the given chat type.
     */
    public static int countUnRead(int chatType) {
        return where(" chatType=? and unread=1 ", String.valueOf(chatType)).count(Message.class);
    }

    /**
     * Returns the highest-id row of the conversation that is not flagged deleted, or null when
     * there is none.
     */
    public static Message findLast(long sessionServerId, int chatType) {
        return where(" sessionServerId=? and chatType=? and deleted=0 ", String.valueOf(sessionServerId),
                String.valueOf(chatType)).findLast(Message.class);
    }

    /**
     * Soft delete: only the deleted column is written, because it is the one field set away from
     * its default, and the row stays in the table.
     */
    public static void deleteMsg(long msgId) {
        Message msg = new Message();
        msg.setDeleted(true);
        msg.update(msgId);
    }

    public static Message findById(long id) {
        return find(Message.class, id);
    }


    /**
     * Copies id, session, content, type, the original-image flag and creation time of each row, in
     * order, into a new IMessage list; an empty input yields an empty list. Every row must have a
     * createdDatetime, because getTime is called on it.
     */
    public static List<IMessage> toChatMsgs(List<Message> messages) {
        List<IMessage> msgs = new ArrayList<>();
        for (Message msg : messages) {
            IMessage chatMsg = new IMessage();
            chatMsg.setMsgId(msg.getId());
            chatMsg.setSessionId(msg.getSessionId());
            chatMsg.setContent(msg.getContent());
            chatMsg.setmType(msg.getMessageType());
            chatMsg.setOrigImgWatch(msg.isOrigImgWatch());
            chatMsg.setCreatedDateTime(msg.getCreatedDatetime().getTime());
            msgs.add(chatMsg);
        }
        return msgs;
    }

    /**
     * Single-row form of toChatMsgs, with the same field mapping and the same need for a non-null
     * createdDatetime.
     */
    public static IMessage toChatMsg(Message msg) {
        IMessage chatMsg = new IMessage();
        chatMsg.setMsgId(msg.getId());
        chatMsg.setSessionId(msg.getSessionId());
        chatMsg.setContent(msg.getContent());
        chatMsg.setmType(msg.getMessageType());
        chatMsg.setOrigImgWatch(msg.isOrigImgWatch());
        chatMsg.setCreatedDateTime(msg.getCreatedDatetime().getTime());
        return chatMsg;
    }
}
