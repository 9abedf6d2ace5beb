/*
 * LitePal row linking a user to a local session by sessionId, with the name and remark shown there
 * and whether the row is the current user; the one lookup finds a member by session and user.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * A member of a local session.
 */
public class SessionMember extends DataSupport {

    private long id;
    private long sessionId;
    /**
     * Boxed, so a row may hold no user id; such rows never match findBySessionIdAndUserId, which
     * binds a number.
     */
    private Long userId;
    private String name;
    private String remarkName;
    /**
     * An int flag rather than a boolean; nothing here fixes which values mean the current user.
     */
    private int me;
    private Date createdDatetime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getMe() {
        return me;
    }

    public void setMe(int me) {
        this.me = me;
    }

    public Date getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(Date createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public static SessionMember findBySessionIdAndUserId(long sessionId, long userId) {
        List<SessionMember> members = where("sessionId=? and userId=?", String.valueOf(sessionId),
                String.valueOf(userId)).find(SessionMember.class);
        // The first row wins if a session lists the same user twice; null when the user is not a
        // member.
        return members.isEmpty() ? null : members.get(0);
    }
}
