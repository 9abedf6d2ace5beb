package com.jalronex.tinsecret.chat.sdk.db.immodel;

import java.io.Serializable;

/**
 * A group member as the lists show it.
 */
public class IMGroupMember implements Serializable {

    private int id;
    private long userId;
    private String nickName;
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Pinyin of the nickname; "#" when it does not start with a letter.
     */
    public String getPinyin() {
        return com.jalronex.tinsecret.chat.sdk.utils.PinyinUtils.getIndexPinyin(nickName);
    }
}
