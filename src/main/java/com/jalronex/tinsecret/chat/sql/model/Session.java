package com.jalronex.tinsecret.chat.sql.model;

import java.util.Date;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 会话
 *
 */
public class Session extends DataSupport {
    /**
     * Column name used with setToDefault to restore a deleted session.
     */
    public static final String CO_DELETED = "deleted";

    /**
     * id is the local row id; sessionServerId is the server-side id and may not be null.
     */
    private long id;
    /**
     * 服务器id
     */
    @Column(nullable = false)
    private Long sessionServerId;
    /**
     * 聊天类型
     */
    private Integer chatType;
    /**
     * 名称
     */
    private String name;
    /**
     * 更新时间
     */
    private Date updatedDatetime;
    /**
     * 创建时间
     */
    private Date createdDatetime;
    /**
     * 是否已经删除
     */
    @Column(defaultValue = "0")
    private boolean deleted;
    /**
     * 是否置顶
     */
    private boolean top = false;

    /**
     * 顺序
     */
    private int seq = 99;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(Date updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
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

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public static Session findBySessionServerIdAndChatType(long sessionServerId, int chatType) {
        // sessionServerId and chatType together identify a session. Deleted sessions are included,
        // and addMembers relies on this to restore them. Returns the first match or null.
        List<Session> sessions = where("sessionServerId=? and chatType=?", String.valueOf(sessionServerId), String.valueOf(chatType)).find(Session.class);
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    public static Session findById(long id) {
        // Looks up by local row id, not by sessionServerId.
        return find(Session.class, id);
    }
}
