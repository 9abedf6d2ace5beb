/*
 * Holds one chat group's settings as a LitePal row keyed by the unique server groupId, plus static
 * lookups by groupId, group type and service id. The permission helpers combine it with
 * GroupMember: isMute first exempts owners and admins, then lets a group-wide mute win, and only
 * then reads the member's own mute flag. kickout is set by GroupMember.kickoutMembers, cleared by
 * GroupMember.addMembers, and read back by isKickout.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * 群信息
 */
public class Groups extends DataSupport implements Serializable {
    /**
     * LitePal row id, used by update(id); groupId is the server identifier.
     */
    private long id;

    /**
     * Unique, so there is at most one row per server group; findByGroupId relies on this when it
     * takes the first match.
     */
    @Column(unique = true)
    private long groupId;

    private String name;

    private String remarkName;

    private String avatar;

    private Date createDateTime;

    @Column(defaultValue = "0")
    private boolean deleted;

    /**
     * Holds a GroupType code; new rows default to NORMAL, whose code is 2, not 0.
     */
    private int groupType = GroupType.NORMAL.getType();

    /**
     * Group-wide mute: when set, every non-manager member counts as muted regardless of their own
     * flag.
     */
    private boolean mute = false;

    //是否已被踢出群
    private boolean kickout = false;

    private boolean top = false;

    private boolean noDisturb = false;

    private boolean hideNickName = false;


    private String announcement;

    private long announceUser;

    //群主
    private long owner;

    //解散群
    private boolean dismiss = false;

    private Date announceTime;

    //服务平台ID
    private Long serviceId;

    /**
     * Column names for queries and setToDefault; GroupMember.addMembers uses CO_KICKOUT.
     */
    public static final String CO_GROUPID = "groupId";

    public static final String CO_MUTE = "mute";

    public static final String CO_KICKOUT = "kickout";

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

    public Date getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(Date createDateTime) {
        this.createDateTime = createDateTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isKickout() {
        return kickout;
    }

    public void setKickout(boolean kickout) {
        this.kickout = kickout;
    }


    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public long getAnnounceUser() {
        return announceUser;
    }

    public void setAnnounceUser(long announceUser) {
        this.announceUser = announceUser;
    }

    public Date getAnnounceTime() {
        return announceTime;
    }

    public void setAnnounceTime(Date announceTime) {
        this.announceTime = announceTime;
    }

    public boolean isDismiss() {
        return dismiss;
    }

    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public boolean isHideNickName() {
        return hideNickName;
    }

    public void setHideNickName(boolean hideNickName) {
        this.hideNickName = hideNickName;
    }

    /**
     * Returns the single row for this server groupId, or null. It does not filter on deleted, so a
     * soft-deleted group is still returned.
     */
    public static Groups findByGroupId(Long groupId) {
        List<Groups> groups = where("groupId=?", String.valueOf(groupId))
                .find(Groups.class);
        return groups.isEmpty() ? null : groups.get(0);
    }


    /**
     * Codes stored in groupType. They do not follow declaration order (NORMAL 2, OFFICIAL 1,
     * SERVICE_PLATFORM 3), so ordinal() does not match the stored value; use getType().
     */
    public enum GroupType {
        //普通群
        NORMAL(2),

        //官方群
        OFFICIAL(1),

        //服务平台对话
        SERVICE_PLATFORM(3);
        private int type;

        GroupType(int type) {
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
     * Includes deleted groups; only the async variant below filters on deleted=0.
     */
    public static List<Groups> findByGroupType(int groupType) {
        return where("groupType=?", String.valueOf(groupType))
                .find(Groups.class);
    }

    public static List<Groups> findByGroupType(int groupType, String orderBy) {
        return where("groupType=?", String.valueOf(groupType))
                .order(orderBy)
                .find(Groups.class);
    }

    /**
     * Excludes soft-deleted groups and delivers the ordered list to the callback.
     */
    public static void findByGroupTypeAsync(int groupType, String orderBy, final FindMultiCallback findMultiCallback) {
        where("groupType=? and deleted=?", String.valueOf(groupType), "0")
                .order(orderBy)
                .findAsync(Groups.class)
                .listen(findMultiCallback);
    }

    /**
     * False when the group is not stored locally.
     */
    public static boolean isNoDisturb(long groupId) {
        boolean noDisturb = false;
        Groups groups = Groups.findByGroupId(groupId);
        if (groups != null) {
            noDisturb = groups.isNoDisturb();
        }
        return noDisturb;
    }

    /**
     * A manager is never muted; otherwise a group-wide mute gives true, and if the group is not
     * muted the member's own flag decides, or false when there is no member row. For example, an
     * admin in a muted group is not muted, while a normal member with mute=1 in an unmuted group
     * is.
     */
    public static boolean isMute(long groupId, long userId) {
        Groups groups = Groups.findByGroupId(groupId);
        boolean isMute = false;
        if (groups != null &&
                !GroupMember.isManager(groupId, userId)) {
            if (groups.isMute()) {
                isMute = true;
            } else {
                GroupMember groupMember = GroupMember.getByGroupIdAndUserId(groupId, userId);
                if (groupMember != null) {
                    isMute = groupMember.isMute();
                }
            }
        }
        return isMute;
    }

    /**
     * Same decision for an already-loaded group, which saves the group lookup; GroupMember is
     * still queried for the manager check and the member flag.
     */
    public static boolean isMute(Groups groups, long userId) {
        boolean isMute = false;
        if (groups != null &&
                !GroupMember.isManager(groups.getGroupId(), userId)) {
            if (groups.isMute()) {
                isMute = true;
            } else {
                GroupMember groupMember = GroupMember.getByGroupIdAndUserId(groups.getGroupId(), userId);
                if (groupMember != null) {
                    isMute = groupMember.isMute();
                }
            }
        }
        return isMute;
    }


    /**
     * False when the group row is missing, so an unknown group reads as not kicked out.
     */
    public static boolean isKickout(long groupId) {
        Groups groups = Groups.findByGroupId(groupId);
        boolean isKickout = false;
        if (groups != null) {
            isKickout = groups.isKickout();
        }
        return isKickout;
    }

    /**
     * Finds the service-platform group (type 3) for this serviceId; findLast picks the last
     * matching row, or null if none matches.
     */
    public static Groups findServiceByServiceId(long serviceId) {
        return where(" serviceId=? and groupType=? "
                , String.valueOf(serviceId),String.valueOf(Groups.GroupType.SERVICE_PLATFORM.getType()))
                .findLast(Groups.class);
    }
}
