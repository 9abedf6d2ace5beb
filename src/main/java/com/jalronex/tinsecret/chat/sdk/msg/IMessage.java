/*
 * Holds one chat message as a plain serializable bean: ids for the message, its session and its
 * sync position, the sender and receiver ids, display fields, and client-side flags for audio
 * playback, original-image viewing, mentions and revocation. Identity rests on msgId alone,
 * because equals, hashCode and isTheSame all compare only that field. Two instances with different
 * content but the same msgId therefore count as one message in sets and maps. createMessage builds
 * the smallest form, carrying just the message and session ids.
 */
package com.jalronex.tinsecret.chat.sdk.msg;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class IMessage implements Serializable {

    private long msgId;  //消息id
    private long sessionId;   //会话id
    private long syncKey;    //同步key
    private int cType;   //消息通道
    private long from;  //消息发送人id
    private long sessionServerId;   //会话serverid
    private long to;   //会话发送对象id
    private String fromName;   //消息发送人昵称
    private int mType; //消息类型
    private String content;   //内容
    private int me;   //是否消息发送人为自己
    private String avatar;   //消息发送人头像
    private long createdDateTime; //消息时间
    private int status; //消息状态
    private boolean audioUnread = false; //语音消息是否未读
    private boolean origImgWatch = false; //是否查看过原图
    /**
     * Ids of mentioned users; it starts as an empty set rather than null, but setAts can replace
     * it with any set, including null.
     */
    private Set<Long> ats = new HashSet<>(); // @

    private boolean autoAudioPlay = false; //语音消息是否自动播放
    /**
     * Stays 0 until setRevertType is called; other values are not given a meaning in this class.
     */
    private int revertType=0; //消息撤回类型

    @Override
    public String toString() {
        // Prints the fields up to status only, so the flags, ats and revertType do not appear;
        // createdDateTime and status are wrapped in quotes although they are numbers.
        return "IMessage{" +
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

    public long getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(long createdDateTime) {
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

    public Set<Long> getAts() {
        return ats;
    }

    public void setAts(Set<Long> ats) {
        this.ats = ats;
    }

    public boolean isAutoAudioPlay() {
        return autoAudioPlay;
    }

    public void setAutoAudioPlay(boolean autoAudioPlay) {
        this.autoAudioPlay = autoAudioPlay;
    }

    public int getRevertType() {
        return revertType;
    }

    public void setRevertType(int revertType) {
        this.revertType = revertType;
    }

    /**
     * Every other field keeps its default: numbers 0, strings null, flags false, and ats an empty
     * set.
     */
    public static IMessage createMessage(long msgId, long sessionId) {
        IMessage message = new IMessage();
        message.setMsgId(msgId);
        message.setSessionId(sessionId);
        return message;
    }

    /**
     * Unlike equals, this skips the class check, so a subclass instance with the same msgId also
     * matches; null gives false.
     */
    public boolean isTheSame(IMessage message) {
        if (message == null) {
            return false;
        }

        return getMsgId() == message.getMsgId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        // Using getClass rather than instanceof keeps equals symmetric when subclasses exist,
        // because a subclass instance never equals a plain IMessage.
        if (o == null || getClass() != o.getClass()){
            return false;
        }

        IMessage IMessage = (IMessage) o;
        return getMsgId() == IMessage.getMsgId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, matching equals,
        // which also uses only msgId. Example: msgId 2^32 + 5 has high half 1 and low half 5, so
        // the hash is 5 ^ 1 = 4.
        return (int) (msgId ^ (msgId >>> 32));
    }
}
