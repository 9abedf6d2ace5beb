/*
 * Serializable data holder for one session member: a user id, a name, a separate remark name and
 * an avatar, each stored as given.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.io.Serializable;

/**
 * A member of a session as the lists show it.
 */
public class IMSessionMember implements Serializable {

    /**
     * A primitive, so it reads 0 until setUserId is called.
     */
    private long userId;
    private String name;
    /**
     * Held apart from name; this class never falls back from one to the other.
     */
    private String remarkName;
    private String avatar;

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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
