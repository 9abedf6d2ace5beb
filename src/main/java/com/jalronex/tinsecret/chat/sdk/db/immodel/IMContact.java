/*
 * Plain serializable holder for one contact row shown in lists, filled through its setters; its
 * only logic is getPinyin, which hands the display name to PinyinUtils to get the index key.
 */
package com.jalronex.tinsecret.chat.sdk.db.immodel;

import java.io.Serializable;

/**
 * A contact as the lists show it.
 */
public class IMContact implements Serializable {

    private int id;
    private long userId;
    private String name;
    private String remarkName;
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

    /**
     * Pinyin of the shown name (remark first); "#" when it does not start with a letter.
     */
    public String getPinyin() {
        // Falls back to name only when StrUtil.isNull reports the remark as absent, e.g. remark
        // null and name "Ann" gives the key of "Ann"; the same rule as Contact.getPinyin.
        String display = com.jalronex.tinsecret.chat.sdk.utils.StrUtil.isNull(remarkName) ? name : remarkName;
        return com.jalronex.tinsecret.chat.sdk.utils.PinyinUtils.getIndexPinyin(display);
    }
}
