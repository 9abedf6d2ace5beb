/*
 * Stores which users belong to which chat group as LitePal rows, and answers membership questions
 * from them. Membership is soft-deleted: removal sets deleted instead of dropping the row, and
 * most list and count queries filter on deleted=0. getByGroupIdAndUserId does not filter, so
 * addMembers can revive an old row and isManager must check the flag itself. Display names fall
 * back from the member's group nickname to the local Contact's remark name and then to its name.
 * kickoutMembers and addMembers apply membership changes locally, flag the Groups row as kicked
 * out or not, and hand unknown groups and users to ImApiUtils to fetch.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * 群成员
 */
public class GroupMember extends DataSupport {

    /**
     * LitePal row id, separate from the server-side groupId and userId; equals and hashCode
     * compare only this.
     */
    private long id;

    private long groupId;

    private long userId;

    private String nickName;

    private boolean me = false;

    /**
     * Per-member mute flag; Groups.isMute reads it only when the whole group is not muted and the
     * user is not a manager.
     */
    @Column(defaultValue = "0")
    private boolean mute = false;

    /**
     * Holds a MemberType code (0 normal, 1 owner, 2 admin) as a plain int; new members start as
     * NORMAL.
     */
    private int memberType = MemberType.NORMAL.getType();

    /**
     * Soft-delete flag: kickoutMembers sets it and addMembers resets it to its default 0, instead
     * of deleting or inserting rows.
     */
    @Column(defaultValue = "0")
    private boolean deleted;

    /**
     * Column names passed to setToDefault and to queries.
     */
    public static final String CO_DELETED = "deleted";
    public static final String CO_USERID = "userId";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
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

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    /**
     * Lists only members not marked deleted, in whatever order the database returns them.
     */
    public static List<GroupMember> getByGroupId(long groupId) {
        return where("groupId=? and deleted=0", String.valueOf(groupId)).find(GroupMember.class);
    }

    /**
     * orderBy is used as a raw SQL ORDER BY clause, such as "userId asc", and limit caps the
     * number of rows.
     */
    public static List<GroupMember> getByGroupId(long groupId, int limit, String orderBy) {
        return where("groupId=? and deleted=0", String.valueOf(groupId)).order(orderBy).limit(limit).find(GroupMember.class);
    }

    /**
     * Matches regardless of the deleted flag, so a kicked-out member's row is still returned;
     * gives the first match, or null when none exists.
     */
    public static GroupMember getByGroupIdAndUserId(long groupId, long userId) {
        List<GroupMember> list = where("groupId=? and userId=?", String.valueOf(groupId), String.valueOf(userId))
                .find(GroupMember.class);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Counts only non-deleted members.
     */
    public static int getCountByGroupId(long groupId) {
        return where("groupId=? and deleted=0", String.valueOf(groupId)).count(GroupMember.class);
    }

    /**
     * Resolves a display name from a loaded member: its own nickName if not blank, otherwise the
     * local contact's remark name, otherwise the contact's name. Returns "" for a null member or a
     * member with no contact. Unlike the other overloads, it returns the contact name as it is and
     * does not map blank or "null" to "".
     */
    public static String getNickName(GroupMember groupMember) {
        String nickName = "";
        if (groupMember != null) {
            //如果nickName为空,显示用户昵称
            if (!StringUtil.isBlank(groupMember.getNickName())) {
                nickName = groupMember.getNickName();
            }
            if (StringUtil.isBlank(nickName)) {
                Contact contact = Contact.findByUserId(groupMember.getUserId());
                if (contact != null) {
                    //如果有备注优先显示备注
                    if (!StringUtil.isBlank(contact.getRemarkName())) {
                        nickName = contact.getRemarkName();
                    } else {
                        nickName = contact.getName();
                    }
                }
            }
        }
        return nickName;
    }

    /**
     * Uses the same fallback, but looks the member up first and consults the contact even when no
     * member row exists. For example, a user with no row and a contact with remark "Boss" yields
     * "Boss". A blank result or the literal string "null" becomes "".
     */
    public static String getNickName(long groupId, long userId) {
        GroupMember groupMember = getByGroupIdAndUserId(groupId, userId);
        String nickName = "";
        if (groupMember != null) {
            //如果nickName为空,显示用户昵称
            if (!StringUtil.isBlank(groupMember.getNickName())) {
                nickName = groupMember.getNickName();
            }
        }
        if (StringUtil.isBlank(nickName)) {
            Contact contact = Contact.findByUserId(userId);
            if (contact != null) {
                //如果有备注优先显示备注
                if (!StringUtil.isBlank(contact.getRemarkName())) {
                    nickName = contact.getRemarkName();
                } else {
                    nickName = contact.getName();
                }
            }
        }
        return (StringUtil.isBlank(nickName) || nickName.equals("null")) ? "" : nickName;
    }

    /**
     * Variant for callers that already hold both rows, so it does no database lookups; either
     * argument may be null.
     */
    public static String getNickName(GroupMember groupMember, Contact contact) {
        String nickName = "";
        if (groupMember != null) {
            //如果nickName为空,显示用户昵称
            if (!StringUtil.isBlank(groupMember.getNickName())) {
                nickName = groupMember.getNickName();
            }
        }
        if (StringUtil.isBlank(nickName) && contact != null) {
            //如果有备注优先显示备注
            if (!StringUtil.isBlank(contact.getRemarkName())) {
                nickName = contact.getRemarkName();
            } else {
                nickName = contact.getName();
            }
        }

        return (StringUtil.isBlank(nickName) || nickName.equals("null")) ? "" : nickName;
    }

    /**
     * True only for a non-deleted row whose memberType is OWNER (1) or ADMIN (2); a missing or
     * kicked-out member is never a manager.
     */
    public static boolean isManager(long groupId, long userId) {
        boolean manager = false;
        GroupMember groupMember = GroupMember.getByGroupIdAndUserId(groupId, userId);
        if (groupMember != null && !groupMember.isDeleted() && (MemberType.OWNER.getType() == groupMember.getMemberType() || MemberType.ADMIN.getType() == groupMember.getMemberType())) {
            manager = true;
        }
        return manager;
    }

    /**
     * Codes stored in memberType; compare against getType(), since the column holds the int.
     */
    public enum MemberType {
        NORMAL(0), OWNER(1), ADMIN(2);
        private int type;

        MemberType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Async form of the limited, ordered query; the resulting list is delivered to the callback
     * instead of returned.
     */
    public static void findAsyncByGroupId(long groupId, int limit
            , String orderBy, FindMultiCallback findMultiCallback) {
        where("groupId=? and deleted=0", String.valueOf(groupId))
                .order(orderBy)
                .limit(limit)
                .findAsync(GroupMember.class)
                .listen(findMultiCallback);
    }

    public static List<GroupMember> findByGroupId(long groupId, int limit, String orderBy) {
        return where("groupId=? and deleted=0", String.valueOf(groupId))
                .order(orderBy)
                .limit(limit).find(GroupMember.class);
    }

    /**
     * Unlimited async variant; it binds deleted to the parameter "0", which filters the same way
     * as the literal deleted=0 used elsewhere.
     */
    public static void findAsyncByGroupId(long groupId, String orderBy
            , FindMultiCallback findMultiCallback) {
        where("groupId=? and deleted=?", String.valueOf(groupId), "0")
                .order(orderBy)
                .findAsync(GroupMember.class)
                .listen(findMultiCallback);
    }

    /**
     * 群中是好友的成员userid,查询出错时返回已取到的结果
     */
    public static ArrayList<String> queryFriendsInGroup(long groupId) {
        ArrayList<String> userIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Raw SQL keeps contacts flagged friend=1 that have a non-deleted membership row in
            // this group, and returns their userids as decimal strings.
            cursor = DataSupport.findBySQL(" select userid from contact where friend=1 and exists(select 1 from groupmember where userid=contact.userid and deleted=0 and groupid=?)",
                    String.valueOf(groupId));
            while (cursor.moveToNext()) {
                userIds.add(String.valueOf(cursor.getLong(cursor.getColumnIndex("userid"))));
            }
        } catch (Exception e) {
            //查询失败时返回已取到的结果
        } finally {
            // Closes the cursor on every path, including after an exception mid-iteration, so rows
            // already read are still returned and the cursor is released.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userIds;
    }

    /**
     * 群中是好友或roleType为1、2的成员userid,查询出错时返回已取到的结果
     */
    public static ArrayList<String> queryFriendsAndLinearInGroup(long groupId) {
        ArrayList<String> userIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same as queryFriendsInGroup, but also admits contacts whose roleType is 1 or 2 even
            // when they are not friends.
            cursor = DataSupport.findBySQL(" select userid from contact where (friend=1 or roleType in(1,2)) and exists(select 1 from groupmember where userid=contact.userid and deleted=0 and groupid=?)",
                    String.valueOf(groupId));
            while (cursor.moveToNext()) {
                userIds.add(String.valueOf(cursor.getLong(cursor.getColumnIndex("userid"))));
            }
        } catch (Exception e) {
            //查询失败时返回已取到的结果
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userIds;
    }

    /**
     * 群中未删除成员的userid,查询出错时返回已取到的结果
     */
    public static ArrayList<String> queryMembersInGroup(long groupId) {
        ArrayList<String> userIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads groupmember directly, so members without a local contact row are included too.
            cursor = DataSupport.findBySQL(" select userid from groupmember where  deleted=0 and groupid=?",
                    String.valueOf(groupId));
            while (cursor.moveToNext()) {
                userIds.add(String.valueOf(cursor.getLong(cursor.getColumnIndex("userid"))));
            }
        } catch (Exception e) {
            //查询失败时返回已取到的结果
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userIds;
    }

    /**
     * Keyset paging: returns only members whose userId exceeds the given one. Passing the last
     * userId of a page sorted by userId ascending therefore yields the next page; for example,
     * userId=1050 continues from 1051 upward.
     */
    public static void findAsyncByGroupId(long groupId, long userId, int limit
            , String orderBy, FindMultiCallback findMultiCallback) {
        where("groupId=? and userId > ? and deleted=0", String.valueOf(groupId), String.valueOf(userId))
                .order(orderBy)
                .limit(limit)
                .findAsync(GroupMember.class)
                .listen(findMultiCallback);
    }

    /**
     * Synchronous counterpart of the paged async query above.
     */
    public static List<GroupMember> findByGroupId(long groupId, long userId, int limit, String orderBy) {
        return where("groupId=? and userId > ? and deleted=0", String.valueOf(groupId), String.valueOf(userId))
                .order(orderBy)
                .limit(limit)
                .find(GroupMember.class);
    }

    /**
     * Writes only the nickName column of the row with this LitePal id and reports the affected-row
     * count to the callback.
     */
    public static void updateAsyncNickName(long id, String nickName, UpdateOrDeleteCallback updateOrDeleteCallback) {
        ContentValues values = new ContentValues();
        values.put("nickName", nickName);
        GroupMember.updateAsync(GroupMember.class, values, id).listen(updateOrDeleteCallback);
    }

    /**
     * Applies a removal locally. Each listed member's row is soft-deleted, and if the current user
     * is among them, the group row is also flagged kickout so Groups.isKickout reports it. Users
     * without a local row are skipped.
     */
    public static void kickoutMembers(long groupId, List<Long> userIds) {
        for (Long userId : userIds) {
            if (AppStatusManager.userId.equals(userId)) {
                //被踢出的是自己,将群标识为已踢出
                Groups groups = Groups.findByGroupId(groupId);
                if (groups != null) {
                    groups.setKickout(true);
                    groups.update(groups.getId());
                }
            }
            GroupMember groupMember = getByGroupIdAndUserId(groupId, userId);
            if (groupMember != null) {
                groupMember.setDeleted(true);
                groupMember.update(groupMember.getId());
            }
        }
    }

    /**
     * Applies an addition locally. The session is restored first, before any early return. If the
     * current user was added, or the group is unknown locally, the group is refetched from the
     * server and no member rows are touched here. Otherwise each user's row is revived, created
     * from the local contact, or, when there is no contact, fetched through
     * ImApiUtils.getUserInfo.
     */
    public static void addMembers(final long groupId, final List<Long> userIds) {
        List<Long> needQueryId = new ArrayList<>();
        //如果会话已删除,则恢复展示
        Session session = Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType());
        if (session != null && session.isDeleted()) {
            // LitePal's update skips fields that hold their Java default, so setToDefault is
            // needed to actually write deleted back to 0.
            session.setToDefault("deleted");
            session.update(session.getId());
        }
        if (userIds != null && AppStatusManager.userId !=null && userIds.contains(AppStatusManager.userId)) {
            //当前操作有自己,重新获取群组
            ImApiUtils.getGroupByGroupId(groupId);
            return;
        }
        Groups groups = Groups.findByGroupId(groupId);
        if (groups == null) {
            //如果群不存在,需要先获取群
            ImApiUtils.getGroupByGroupId(groupId);
            return;
        }

        //将踢出标识置为false,更新群
        groups.setKickout(false);
        // setKickout(false) alone would be skipped by LitePal as a default value; setToDefault
        // forces the column to be written.
        groups.setToDefault(Groups.CO_KICKOUT);
        // Updates the row matching this groupId, or inserts one if none matches.
        groups.saveOrUpdate(" groupId=?", String.valueOf(groupId));
        for (Long userId : userIds) {
            //成员已存在则将deleted恢复为默认值,否则用本地联系人创建成员
            GroupMember groupMember = getByGroupIdAndUserId(groupId, userId);
            if (groupMember != null) {
                // Revives a previously kicked-out row instead of inserting a second row for the
                // same group and user.
                groupMember.setToDefault(GroupMember.CO_DELETED);
                groupMember.update(groupMember.getId());
            } else {
                Contact contact = Contact.findByUserId(userId);
                if (contact != null) {
                    GroupMember member = new GroupMember();
                    member.setGroupId(groupId);
                    // Seeds the group nickname from the contact's name; memberType keeps its
                    // NORMAL default.
                    member.setNickName(contact.getName());
                    member.setUserId(userId);
                    member.save();
                } else {
                    needQueryId.add(userId);
                }
            }
        }

        if (needQueryId.isEmpty()) {
            return;
        }
        //本地没有联系人的成员,从服务端获取用户信息
        for (Long userId : needQueryId) {
            ImApiUtils.getUserInfo(userId, groupId);
        }
    }

    /**
     * Equality uses the LitePal row id only, so two unsaved members (both id 0) compare equal, and
     * a reloaded copy equals the original.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof GroupMember && this.getId() == ((GroupMember) obj).getId()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves, consistent with equals; for
        // example, id 4294967297 (2^32+1) gives 1 ^ 1 = 0.
        return (int) (id ^ (id >>> 32));
    }
}
