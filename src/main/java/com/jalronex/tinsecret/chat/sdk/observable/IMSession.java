package com.jalronex.tinsecret.chat.sdk.observable;

import com.jalronex.tinsecret.chat.sdk.utils.PinyinUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话/帖子信息
 */

public class IMSession implements Serializable {

    /**
     * 用户id
     */
    private long userId;

    /**
     * 会话id
     */
    private long sessionServerId;

    /**
     * 会话类型
     */
    private int chatType;

    private String sessionName;

    private String lastMsg;

    /**
     * 最后一条消息的时间戳
     */
    private long ts;

    /**
     * 未读消息
     */
    private int unReadCount;


    /**
     * 群成员
     */
    private List<IMSessionMember> memberList = new ArrayList<>();

    /**
     * 是否重置未读消息
     */
    private boolean refreshUnReadCount = false;

    /**
     * 是否更新免打扰
     */
    private boolean refreshNoDisturb = false;

    /**
     * 标记免打扰状态
     */
    private boolean refreshDisturb = false;

    /**
     * 是否免打扰
     */
    private boolean noDisturb = false;

    /**
     * 删除并退出
     */
    private boolean refreshDeleteAndQuit = false;

    /**
     * 置顶
     */
    private boolean top = false;

    /**
     * Defaults to false, like the other refresh flags, so a fresh session requests no list change.
     */
    private boolean refreshTop = false;

    /**
     * 取消置顶
     */
    private boolean refreshCancelTop = false;

    /**
     * 是否有新语音消息
     */
    private boolean audioUnread = false;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSessionServerId() {
        return sessionServerId;
    }

    public void setSessionServerId(long sessionServerId) {
        this.sessionServerId = sessionServerId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public List<IMSessionMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<IMSessionMember> memberList) {
        this.memberList = memberList;
    }

    public boolean isRefreshUnReadCount() {
        return refreshUnReadCount;
    }

    public void setRefreshUnReadCount(boolean refreshUnReadCount) {
        this.refreshUnReadCount = refreshUnReadCount;
    }

    public boolean isRefreshNoDisturb() {
        return refreshNoDisturb;
    }

    public void setRefreshNoDisturb(boolean refreshNoDisturb) {
        this.refreshNoDisturb = refreshNoDisturb;
    }

    public boolean isRefreshDisturb() {
        return refreshDisturb;
    }

    public void setRefreshDisturb(boolean refreshDisturb) {
        this.refreshDisturb = refreshDisturb;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }

    public boolean isRefreshDeleteAndQuit() {
        return refreshDeleteAndQuit;
    }

    public void setRefreshDeleteAndQuit(boolean refreshDeleteAndQuit) {
        this.refreshDeleteAndQuit = refreshDeleteAndQuit;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isRefreshTop() {
        return refreshTop;
    }

    public void setRefreshTop(boolean refreshTop) {
        this.refreshTop = refreshTop;
    }

    public boolean isRefreshCancelTop() {
        return refreshCancelTop;
    }

    public void setRefreshCancelTop(boolean refreshCancelTop) {
        this.refreshCancelTop = refreshCancelTop;
    }

    public boolean isAudioUnread() {
        return audioUnread;
    }

    public void setAudioUnread(boolean audioUnread) {
        this.audioUnread = audioUnread;
    }

    /**
     * Sets only the id and the chat type. userId and ts stay 0, names stay null, every flag is
     * false, and memberList is empty.
     */
    public static IMSession init(long sessionServerId, int chatType) {
        IMSession imSession = new IMSession();
        imSession.setSessionServerId(sessionServerId);
        imSession.setChatType(chatType);
        return imSession;
    }

    /**
     * Computed from sessionName on every call and never stored.
     */
    public String getPinyin() {
        return PinyinUtils.getPinyin(getSessionName());
    }

    /**
     * Equality uses sessionServerId alone. chatType, userId and all flags are ignored, so
     * contains, indexOf and remove on session lists match by id only.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (!(object instanceof IMSession))
            return false;
        // Because the check uses instanceof, subclass instances with the same id are also equal.
        if (this.getSessionServerId() == ((IMSession) object).getSessionServerId()) {
            return true;
        }
        return false;
    }
}
