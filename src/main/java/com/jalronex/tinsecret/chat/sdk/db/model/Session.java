/*
 * Maps one conversation row for LitePal and offers two lookups: by the local id, or by
 * sessionServerId together with chatType. The top flag and seq are plain columns whose starting
 * values are set in Java rather than by the table.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import java.util.Date;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class Session extends DataSupport {

    /**
     * Name of the deleted column, for use in LitePal conditions and updates.
     */
    public static final String CO_DELETED = "deleted";
    private long id;
    /**
     * Declared not null, so a Session must be given a sessionServerId before it is saved.
     */
    @Column(nullable = false)
    private Long sessionServerId;
    private Integer chatType;
    private String name;
    private Date updatedDatetime;
    private Date createdDatetime;
    @Column(defaultValue = "0")
    private boolean deleted;
    /**
     * New sessions start unpinned with seq 99 unless the caller sets other values before saving.
     */
    private boolean top = false;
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

    public void setSessionServerId(Long sessionId) {
        this.sessionServerId = sessionId;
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

    /**
     * Returns the first session matching both keys, or null when none does; the deleted flag is
     * not checked, so a flagged session is still returned.
     */
    public static Session findBySessionServerIdAndChatType(long sessionServerId, int chatType) {
        List<Session> sessions = where(" sessionServerId=? and chatType=?", String.valueOf(sessionServerId),
                String.valueOf(chatType)).find(Session.class);
        if (sessions.isEmpty()) {
            return null;
        } else {
            return sessions.get(0);
        }
    }

    /**
     * Looks up by local id; LitePal's find yields null when no row has that id.
     */
    public static Session findById(long id) {
        return find(Session.class, id);
    }
}
