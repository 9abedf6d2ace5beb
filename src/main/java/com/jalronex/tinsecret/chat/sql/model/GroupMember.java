package com.jalronex.tinsecret.chat.sql.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.utils.ImApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * 群成员
 *
 */
public class GroupMember extends DataSupport {
    /**
     * Column names passed to setToDefault and to where clauses; they must match the field names.
     */
    public static final String CO_DELETED = "deleted";
    public static final String CO_USERID = "userId";

    /**
     * 成员类型
     *
     */
    public enum MemberType {
        /**
         * The int code, not the ordinal, is what memberType stores; NORMAL is 0 and is the default
         * for new rows.
         */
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

    private long id;
    private long groupId;
    private long userId;
    private String nickName;
    private boolean me = false;
    /**
     * A default of 0 lets setToDefault reset mute and deleted to false in the database.
     */
    @Column(defaultValue = "0")
    private boolean mute = false;
    /**
     * New members start as NORMAL unless a caller sets another type.
     */
    private int memberType = MemberType.NORMAL.getType();
    @Column(defaultValue = "0")
    private boolean deleted;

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

    /**
     * 群内用户昵称
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 是否禁言
     */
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

    /**
     * 是否删除
     */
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
     * Soft-deleted members are excluded here and in the other deleted=0 queries.
     */
    public static List<GroupMember> getByGroupId(long groupId) {
        return DataSupport.where("groupId=? and deleted=0", String.valueOf(groupId)).find(GroupMember.class);
    }

    /**
     * page is used as the LIMIT row count, not as a page index; order is raw ORDER BY text.
     */
    public static List<GroupMember> getByGroupId(long groupId, int page, String order) {
        return DataSupport.where("groupId=? and deleted=0", String.valueOf(groupId)).order(order).limit(page).find(GroupMember.class);
    }

    /**
     * Deleted rows are not filtered, so a removed member is still found; kickoutMembers and
     * addMembers rely on this. Returns the first match or null.
     */
    public static GroupMember getByGroupIdAndUserId(long groupId, long userId) {
        List<GroupMember> members = DataSupport.where("groupId=? and userId=?", String.valueOf(groupId), String.valueOf(userId)).find(GroupMember.class);
        return members.isEmpty() ? null : members.get(0);
    }

    public static int getCountByGroupId(long groupId) {
        return DataSupport.where("groupId=? and deleted=0", String.valueOf(groupId)).count(GroupMember.class);
    }

    /**
     * 获取群内用户昵称
     *
     */
    public static String getNickName(GroupMember groupMember) {
        // Precedence: group nickname, then contact remark name, then contact name. Returns an
        // empty string when the member is null or nothing is found.
        String result = "";
        if (groupMember != null) {
            if (!StringUtil.isBlank(groupMember.getNickName())) {
                result = groupMember.getNickName();
            }
            if (StringUtil.isBlank(result)) {
                Contact contact = Contact.findByUserId(groupMember.getUserId());
                if (contact != null) {
                    if (!StringUtil.isBlank(contact.getRemarkName())) {
                        result = contact.getRemarkName();
                    } else {
                        result = contact.getName();
                    }
                }
            }
        }
        return result;
    }

    public static String getNickName(long groupId, long userId) {
        // The member lookup includes deleted rows, and the contact fallback runs even when no
        // member row exists.
        String result = "";
        GroupMember groupMember = GroupMember.getByGroupIdAndUserId(groupId, userId);
        if (groupMember != null) {
            if (!StringUtil.isBlank(groupMember.getNickName())) {
                result = groupMember.getNickName();
            }
        }
        if (StringUtil.isBlank(result)) {
            Contact contact = Contact.findByUserId(userId);
            if (contact != null) {
                if (!StringUtil.isBlank(contact.getRemarkName())) {
                    result = contact.getRemarkName();
                } else {
                    result = contact.getName();
                }
            }
        }
        // The literal text "null" is treated as blank, so callers get an empty string instead.
        if (StringUtil.isBlank(result) || result.equals("null")) {
            result = "";
        }
        return result;
    }

    public static String getNickName(GroupMember groupMember, Contact contact) {
        // Same precedence as above, but with a contact supplied by the caller, so no database
        // lookup is made.
        String result = "";
        if (groupMember != null) {
            if (!StringUtil.isBlank(groupMember.getNickName())) {
                result = groupMember.getNickName();
            }
        }
        if (StringUtil.isBlank(result) && contact != null) {
            if (!StringUtil.isBlank(contact.getRemarkName())) {
                result = contact.getRemarkName();
            } else {
                result = contact.getName();
            }
        }
        if (StringUtil.isBlank(result) || result.equals("null")) {
            result = "";
        }
        return result;
    }

    /**
     * 是否群主或者管理员
     */
    public static boolean isManager(long groupId, long userId) {
        // Only OWNER and ADMIN count. A missing or soft-deleted member gives false.
        boolean bIsManager = true;
        GroupMember member = GroupMember.getByGroupIdAndUserId(groupId, userId);
        if (member != null && !member.isDeleted()) {
            if (MemberType.OWNER.getType() != member.getMemberType() && MemberType.ADMIN.getType() != member.getMemberType()) {
                bIsManager = false;
            }
        } else {
            bIsManager = false;
        }
        return bIsManager;
    }

    public static void findAsyncByGroupId(long groupId, int page, String order, FindMultiCallback f) {
        DataSupport.where("groupId=? and deleted=0", String.valueOf(groupId)).order(order).limit(page).findAsync(GroupMember.class).listen(f);
    }

    public static void findAsyncByGroupId(long groupId, String order, FindMultiCallback f) {
        // No limit, so this loads every non-deleted member of the group.
        DataSupport.where("groupId=? and deleted=?", String.valueOf(groupId), String.valueOf("0")).order(order).findAsync(GroupMember.class).listen(f);
    }

    public static ArrayList<String> queryFriendsInGroup(long groupId) {
        Cursor cursor = null;
        ArrayList<String> userList = new ArrayList<>();
        try {
            // Raw SQL over the contact and groupmember tables: only friends (friend=1) who are
            // non-deleted members of the group.
            cursor = DataSupport.findBySQL(" select userid from contact where friend=1 and exists(select 1 from groupmember where userid=contact.userid and deleted=0 and groupid=?)", String.valueOf(groupId));
            while (cursor.moveToNext()) {
                userList.add(String.valueOf(cursor.getLong(cursor.getColumnIndex("userid"))));
            }
        } catch (Exception e) {
            // On any error, the ids read so far are returned; finally still closes the cursor.
            return userList;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userList;

    }

    public static void findAsyncByGroupId(long groupId, long person, int page, String order, FindMultiCallback f) {
        // Keyset paging: pass the largest userId of the previous batch, or 0 for the first. This
        // only pages correctly when order sorts by userId ascending.
        DataSupport.where("groupId=? and userId > ? and deleted=0", String.valueOf(groupId), String.valueOf(person)).order(order).limit(page).findAsync(GroupMember.class).listen(f);
    }

    public static List<GroupMember> findByGroupId(long groupId, long person, int page, String order) {
        return DataSupport.where("groupId=? and userId > ? and deleted=0", String.valueOf(groupId), String.valueOf(person)).order(order).limit(page).find(GroupMember.class);
    }

    public static void updateAsyncNickName(long id, String nickName, UpdateOrDeleteCallback u) {
        ContentValues nickNameCv = new ContentValues();
        nickNameCv.put("nickName", nickName);
        // id is the local row id, not the userId; only the nickName column is written.
        GroupMember.updateAsync(GroupMember.class, nickNameCv, id).listen(u);
    }

    public static void kickoutMembers(long groupId, List<Long> memberIds) {
        // 将此用户踢出群
        for (Long memberId : memberIds) {
            // If the current user is removed, the group is flagged as kicked out.
            if (AppStatusManager.userId.equals(memberId)) {
                Groups group = Groups.findByGroupId(groupId);
                if (group != null) {
                    group.setKickout(true);
                    group.update(group.getId());
                }
            }
            GroupMember groupMember = getByGroupIdAndUserId(groupId, memberId);
            // Members are soft-deleted, so addMembers can restore the same row later.
            if (groupMember != null) {
                groupMember.setDeleted(true);
                groupMember.update(groupMember.getId());
            }
        }
    }

    public static void addMembers(long groupId, List<Long> memberIds) {
        List<Long> needQueryIds = new ArrayList<>();

        // A deleted group session is restored so the group shows again.
        Session s = Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType());
        if (s != null && s.isDeleted()) {
            s.setToDefault(Session.CO_DELETED);
            s.update(s.getId());
        }

        // If the current user is among the invited, the whole group is fetched again and no member
        // rows are touched.
        if (memberIds != null && AppStatusManager.userId != null && memberIds.contains(AppStatusManager.userId)) {
            // 如果自己在邀请列表中，则重新拉取群资料
            ImApiUtils.getGroupByGroupId(groupId);
            return;
        }
        Groups group = Groups.findByGroupId(groupId);
        if (group != null) {
            group.setKickout(false);
            // LitePal skips fields holding default values on update, so setKickout(false) alone
            // would not be written; setToDefault forces the column back.
            group.setToDefault(Groups.CO_KICKOUT);
            // Keyed on groupId, which is unique, so the group stays one row.
            group.saveOrUpdate(" groupId=?", String.valueOf(groupId));
        } else {
            // The group is unknown locally, so it is fetched and the member list is ignored.
            ImApiUtils.getGroupByGroupId(groupId);
            return;
        }
        if (memberIds == null) {
            return;
        }
        for (Long memberId : memberIds) {
            GroupMember groupMember = GroupMember.getByGroupIdAndUserId(groupId, memberId);
            if (groupMember != null) {
                // setToDefault is used because setDeleted(false) would be skipped on update as a
                // default value.
                groupMember.setToDefault(GroupMember.CO_DELETED);
                groupMember.update(groupMember.getId());
            } else {
                Contact contact = Contact.findByUserId(memberId);
                if (contact != null) {
                    GroupMember record = new GroupMember();
                    record.setGroupId(groupId);
                    // New rows take the contact's name as nickname and the NORMAL member type.
                    record.setNickName(contact.getName());
                    record.setUserId(memberId);
                    record.save();
                } else {
                    // 如果是非好友
                    needQueryIds.add(memberId);
                }
            }
        }
        if (needQueryIds.isEmpty()) {
            return;
        }
        //查询非好友的id
        for (Long id : needQueryIds) {
            // Users who are not local contacts are requested one at a time, with the groupId
            // passed along.
            ImApiUtils.getUserInfo(id, groupId);
        }
    }
}
