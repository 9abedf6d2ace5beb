package com.jalronex.tinsecret.chat.sql.model;

import com.jalronex.tinsecret.chat.utils.DateUtils;
import com.jalronex.tinsecret.chat.utils.StrUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * 消息
 *
 */
public class Message extends DataSupport {
    /**
     * Column names used with setToDefault and in where clauses.
     */
    public static final String CO_UNREAD = "unread";
    public static final String CO_SYNC_KEY = "syncKey";

    /**
     * 全局的id
     */
    private Long id;
    /**
     * 唯一key
     */
    @Column(unique = true)
    private Long syncKey;
    /**
     * 会话id
     */
    private Long sessionId;
    /**
     * 服务器id
     */
    private Long sessionServerId;
    /**
     * 聊天类型
     */
    private Integer chatType;
    /**
     * 对方用户id
     */
    private Long userId;
    /**
     * 消息类型
     */
    private Integer messageType;
    /**
     * 内容
     */
    private String content;
    /**
     * 发送
     */
    private Integer me;
    /**
     * 发送时间
     */
    private Date createdDatetime;

    /**
     * 是否已经删除
     */
    @Column(defaultValue = "0")
    private boolean deleted;

    /**
     * A default of 0 lets setToDefault clear unread; the countUnRead queries test unread=1.
     */
    @Column(defaultValue = "0")
    private boolean unread;

    private String fromName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(Long syncKey) {
        this.syncKey = syncKey;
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

    public static Message findBySyncKey(long syncKey) {
        List<Message> messages = DataSupport.where("syncKey=?", String.valueOf(syncKey)).find(Message.class);
        // syncKey is unique, so at most one row matches; null when none does.
        return messages.isEmpty() ? null : messages.get(0);
    }

    public static Message findByIdAndSessionServerIdAndChatType(long id, long sessionServerId, int chatType) {
        List<Message> messages = where("id=? and sessionServerId=? and chatType=?", String.valueOf(id), String.valueOf(sessionServerId), String.valueOf(chatType)).find(Message.class);
        return messages.isEmpty() ? null : messages.get(0);
    }

    public static void deleteBySessionServerIdAndChatType(long sessionServerId, int chatType) {
        // Rows are removed outright, not flagged through deleted.
        Message.deleteAll(Message.class, " sessionServerId=? and chatType=? ", String.valueOf(sessionServerId), String.valueOf(chatType));
    }

    public static void queryMessageListByType(int mType, com.jalronex.tinsecret.chat.msg.Message message, int limit, FindMultiCallback callback) throws ParseException {
        StringBuilder sbWhere = new StringBuilder();
        // Loads messages older than the given one, newest first. With no createdDateTime the
        // newest messages are loaded instead.
        sbWhere.append(" messageType=?  and sessionId=? ");
        if (!StrUtil.isEmpty(message.getCreatedDateTime())) {
            // ORDER BY is appended to the where text and passed to the query as it stands.
            sbWhere.append(" and createdDatetime < ?").append(" order by createdDatetime desc ");
            // Parsed at second resolution and compared as epoch milliseconds from getTime().
            // Unparseable text throws ParseException.
            Date date = DateUtils.parseDate(message.getCreatedDateTime(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
            long createdDatetime = date.getTime();
            where(sbWhere.toString(), String.valueOf(mType), String.valueOf(message.getSessionId()), String.valueOf(createdDatetime)).limit(limit).findAsync(Message.class).listen(callback);
        } else {
            sbWhere.append(" order by createdDatetime desc ");
            where(sbWhere.toString(), String.valueOf(mType), String.valueOf(message.getSessionId())).limit(limit).findAsync(Message.class).listen(callback);
        }
    }

    public static void updateMsgUnRead(long sessionServerId, int chatType) {
        Message record = new Message();
        // setUnread(false) would be skipped as a default value; setToDefault forces unread to 0.
        record.setToDefault(Message.CO_UNREAD);
        record.updateAll(" sessionServerId=? and chatType=? and unread=? ", String.valueOf(sessionServerId), String.valueOf(chatType), String.valueOf(1));
    }

    public static void updateMsgUnReadSync(long sessionServerId, int chatType) {
        Message record = new Message();
        record.setToDefault(Message.CO_UNREAD);
        // The same update runs in the background; no callback is attached, so this returns before
        // it completes.
        record.updateAllAsync(" sessionServerId=? and chatType=? and unread=? ", String.valueOf(sessionServerId), String.valueOf(chatType), String.valueOf(1));
    }

    public static int countUnRead(long sessionServerId, int chatType) {
        return where(" sessionServerId=? and chatType=? and unread=1 ", String.valueOf(sessionServerId), String.valueOf(chatType)).count(Message.class);
    }

    public static int countUnRead(int chatType) {
        return where(" chatType=? and unread=1 ", String.valueOf(chatType)).count(Message.class);
    }

    public static Message findLast(long sessionServerId, int chatType) {
        // The last row by id, which is the latest inserted, not necessarily the latest
        // createdDatetime.
        return where(" sessionServerId=? and chatType=? ", String.valueOf(sessionServerId), String.valueOf(chatType)).findLast(Message.class);
    }

    /**
     * Copies only id, sessionId, content, type and time. Time is formatted to the seconds pattern;
     * other fields stay unset.
     */
    public static List<com.jalronex.tinsecret.chat.msg.Message> toChatMsgs(List<Message> list) {
        List<com.jalronex.tinsecret.chat.msg.Message> result = new ArrayList<>();
        for (Message m : list) {
            com.jalronex.tinsecret.chat.msg.Message msg = new com.jalronex.tinsecret.chat.msg.Message();
            msg.setMsgId(m.getId());
            msg.setSessionId(m.getSessionId());
            msg.setContent(m.getContent());
            msg.setmType(m.getMessageType());
            msg.setCreatedDateTime(DateUtils.format(m.getCreatedDatetime(),
                    DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern()));
            result.add(msg);
        }
        return result;
    }
}
