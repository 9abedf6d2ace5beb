package com.jalronex.tinsecret.chat.msg.model;

import com.jalronex.tinsecret.chat.utils.PinyinUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话信息
 */
public class IMSession implements Serializable {

    /**
     * 本地
     */
    private long userId;
    /**
     * 服务端
     */
    private long sessionServerId;
    private int chatType;
    private String sessionName;
    private String lastMsg;
    private long ts;
    private int unReadCount;
    /**
     * Starts as an empty list. The setter stores whatever it is given, including null.
     */
    private List<IMSessionMember> memberList = new ArrayList<>();
    private boolean refreshUnReadCount = false;
    /**
     * 打开免打扰
     */
    private boolean refreshNoDisturb = false;
    /**
     * 取消免打扰
     */
    private boolean refreshDisturb = false;
    /**
     * 免打扰标识  true表示免打扰  false表示不免打扰
     */
    private boolean noDisturb = false;
    private boolean refreshDeleteAndQuit = false;
    /**
     * 设置置顶
     */
    private boolean refreshTop = false;
    /**
     * 取消置顶
     */
    private boolean refreshCancelTop = false;
    /**
     * 置顶标识
     */
    private boolean top = false;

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

    /**
     * Only the server id and chat type are set. userId and ts stay 0, names and lastMsg stay null,
     * the member list is empty and every flag is false.
     */
    public static IMSession init(long sessionServerId, int chatType) {
        IMSession imSession = new IMSession();
        imSession.setSessionServerId(sessionServerId);
        imSession.setChatType(chatType);
        return imSession;
    }

    /**
     * Computed from sessionName on every call and never cached, so renaming the session changes
     * the result at once. A null name is passed straight to PinyinUtils.
     */
    public String getPinyin() {
        return PinyinUtils.getPinyin(getSessionName());
    }

    /**
     * Equality depends on sessionServerId alone. Sessions that differ in name, chat type, userId,
     * unread count or flags still compare equal. So List.contains, indexOf and remove match a
     * session only by its server id.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            return result;
        }
        if (obj instanceof IMSession) {
            if (this.getSessionServerId() == ((IMSession) obj).getSessionServerId()) {
                return true;
            }
        }
        return result;
    }
}
