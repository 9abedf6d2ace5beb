/*
 * Plain LitePal row for one friend request, holding the other user's id and name, the message, a
 * status code and the creation time; it has no queries of its own, so callers use DataSupport's
 * statics with this class.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * A friend request received or sent.
 */
public class Friend_Request extends DataSupport {

    private long id;
    private long userId;
    private String name;
    private String message;
    /**
     * Stored as a raw int; no code here gives its values a meaning.
     */
    private int status;
    private Date createdDatetime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(Date createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
