/*
 * Holds one chat message as a Serializable record of ids, sender and recipient, type codes, text
 * and display fields, read and written through plain getters and setters. createMessage builds a
 * message with only msgId and sessionId filled in, and isTheSame compares two messages by msgId
 * alone, ignoring every other field.
 */
package com.jalronex.tinsecret.chat.msg;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so the whole object can be written with standard Java
 * serialization without further work.
 */
public class Message implements Serializable {

    private long msgId;
    private long sessionId;
    private long syncKey;
    private int cType;
    private long from;
    private long sessionServerId;
    private long to;
    private String fromName;
    private int mType;
    private String content;
    private int me;
    private String avatar;
    private String createdDateTime;
    private int status;

    @Override
    public String toString() {
        return "Message{" +
                "msgId=" + msgId +
                ", sessionId=" + sessionId +
                ", syncKey=" + syncKey +
                ", cType=" + cType +
                ", from=" + from +
                ", sessionServerId=" + sessionServerId +
                ", to=" + to +
                ", fromName='" + fromName + '\'' +
                ", mType=" + mType +
                ", content='" + content + '\'' +
                ", me=" + me +
                ", avatar='" + avatar + '\'' +
                ", createdDateTime='" + createdDateTime + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(long syncKey) {
        this.syncKey = syncKey;
    }

    public int getcType() {
        return cType;
    }

    public void setcType(int cType) {
        this.cType = cType;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMe() {
        return me;
    }

    public void setMe(int me) {
        this.me = me;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public long getSessionServerId() {
        return sessionServerId;
    }

    public void setSessionServerId(long sessionServerId) {
        this.sessionServerId = sessionServerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }




    /**
     * All fields other than the two ids keep their defaults: 0 for numbers and null for strings.
     */
    public static Message createMessage(long msgId, long sessionId) {
        Message message = new Message();
        message.setMsgId(msgId);
        message.setSessionId(sessionId);
        return message;
    }

    /**
     * 只判断MsgId 一样即相等
     */
    public boolean isTheSame(Message message){
        // A null argument gives false instead of throwing, so callers can pass a lookup result
        // straight in.
        if(message == null){
            return false;
        }

        // Only msgId counts, so two messages whose content differs but whose msgId is 5 are the
        // same. Two messages that never had an id set both hold 0 and also match. equals and
        // hashCode are not overridden, so hash-based collections still compare by identity.
        return  this.getMsgId() == message.getMsgId();

    }

}
