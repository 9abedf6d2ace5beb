/*
 * Persists people as LitePal rows keyed by a unique userId and answers the chat's lookups: a
 * single contact or its avatar by userId, friends, and pages of lineal relatives and parents by
 * roleType. initContact builds a row the caller must save. The role queries compare roleType with
 * the RoleType codes, so rows holding 0 never match them. getPinyin gives the list index key.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.utils.PinyinUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A person the user knows: friend, family member, lineal relative or parent (roleType), or
 * anyone whose name and avatar were fetched for a chat.
 */
public class Contact extends DataSupport implements Serializable {

    private long id;

    /**
     * Unique column, so findByUserId sees at most one row and the first-row pick there is exact.
     */
    @Column(unique = true)
    private long userId;

    private String name;

    private String remarkName;

    private String avatar;

    /**
     * The boolean flags default to false in new rows; queryFriends and queryFriendsAndLinear test
     * friend=1.
     */
    @Column(defaultValue = "0")
    private boolean friend;

    @Column(defaultValue = "0")
    private boolean family;

    @Column(defaultValue = "0")
    private boolean canAndGroup;

    @Column(defaultValue = "0")
    private boolean me;

    /**
     * 0 none, else a RoleType code.
     */
    @Column(defaultValue = "0")
    private int roleType;

    private Date createTime;

    private Date lastUpdTime;

    /**
     * Its codes are what roleType stores and what the role queries bind as their two parameters, 1
     * and 2.
     */
    public enum RoleType {
        //直系
        LINEAL(1),
        //上级
        PARENT(2);

        private final int type;

        RoleType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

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

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isFamily() {
        return family;
    }

    public void setFamily(boolean family) {
        this.family = family;
    }

    public boolean isCanAndGroup() {
        return canAndGroup;
    }

    public void setCanAndGroup(boolean canAndGroup) {
        this.canAndGroup = canAndGroup;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastUpdTime() {
        return lastUpdTime;
    }

    public void setLastUpdTime(Date lastUpdTime) {
        this.lastUpdTime = lastUpdTime;
    }

    /**
     * Pinyin of the shown name (remark first); "#" when it does not start with a letter.
     */
    public String getPinyin() {
        String display = StrUtil.isNull(remarkName) ? name : remarkName;
        return PinyinUtils.getIndexPinyin(display);
    }

    public static Contact findByUserId(long userId) {
        List<Contact> contacts = where("userId=?", String.valueOf(userId)).find(Contact.class);
        // Null when no row has this userId.
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    /**
     * Stored avatar of the user, or null when unknown.
     */
    public static String getAvatarByUserId(long userId) {
        Contact contact = findByUserId(userId);
        return contact == null ? null : contact.getAvatar();
    }

    /**
     * A new, unsaved contact with name as both name and remark.
     */
    public static Contact initContact(long userId, String name, String avatar) {
        // Flags stay false and roleType 0, so the new contact appears in none of the friend or
        // role queries until those are set; saving is left to the caller.
        Contact contact = new Contact();
        contact.setUserId(userId);
        contact.setName(name);
        contact.setRemarkName(name);
        contact.setAvatar(avatar);
        // Two separate Date objects, so the two times can be changed independently.
        contact.setCreateTime(new Date());
        contact.setLastUpdTime(new Date());
        return contact;
    }

    public static List<Contact> queryFriends() {
        return where("friend=1").find(Contact.class);
    }

    public static List<Contact> queryFriendsAndLinear() {
        // A row that is both a friend and a lineal relative comes back once, since this is a
        // single query joined with or.
        return where("friend=1 or roleType in(?,?)", String.valueOf(RoleType.LINEAL.getType()),
                String.valueOf(RoleType.PARENT.getType())).find(Contact.class);
    }

    public static List<Contact> queryLinealAndParent(String orderBy, int limit) {
        // orderBy is passed to order as is and limit caps the row count, e.g. limit 20 gives a
        // first page of at most 20 rows.
        return where("roleType in(?,?)", String.valueOf(RoleType.LINEAL.getType()),
                String.valueOf(RoleType.PARENT.getType())).order(orderBy).limit(limit).find(Contact.class);
    }

    /**
     * The next page: lineal relatives and parents with a user id after afterUserId.
     */
    public static List<Contact> queryLinealAndParent(long afterUserId, String orderBy, int limit) {
        // The filter is on userId, so pages follow on only when orderBy sorts by userId ascending:
        // a first page ending at userId 57 is continued by passing 57, which returns ids from 58
        // on.
        return where("roleType in(?,?) and userId>?", String.valueOf(RoleType.LINEAL.getType()),
                String.valueOf(RoleType.PARENT.getType()), String.valueOf(afterUserId))
                .order(orderBy).limit(limit).find(Contact.class);
    }

    /**
     * Label of a role type.
     */
    public static int getRoleName(int roleType) {
        // Only PARENT's code gives the parent label; every other value, 0 included, gets the
        // lineal label.
        if (roleType == RoleType.PARENT.getType()) {
            return R.string.str_role_parent;
        }
        return R.string.str_role_lineal;
    }
}
