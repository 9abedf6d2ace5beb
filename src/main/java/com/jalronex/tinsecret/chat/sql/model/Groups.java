package com.jalronex.tinsecret.chat.sql.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * 群
 *
 */
public class Groups extends DataSupport implements Serializable {
    /**
     * Column names used with setToDefault and in where clauses.
     */
    public static final String CO_GROUPID = "groupId";
    public static final String CO_MUTE = "mute";
    public static final String CO_KICKOUT = "kickout";

    /**
     * 群类型
     */
    public enum GroupType {
        /**
         * The stored codes do not follow declaration order: OFFICIAL 1, NORMAL 2, SERVICE_PLATFORM
         * 3. Persist getType(), never ordinal().
         */
        NORMAL(2), OFFICIAL(1), SERVICE_PLATFORM(3);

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
     * id is the local row id; groupId is unique, so one row exists per group.
     */
    private long id;
    /**
     * 群id
     */
    @Column(unique = true)
    private long groupId;
    /**
     * 群名称
     */
    private String name;
    /**
     * 备注
     */
    private String remarkName;
    /**
     * 创建时间
     */
    private Date createDateTime;
    /**
     * 是否已经删除
     */
    @Column(defaultValue = "0")
    private boolean deleted;
    /**
     * 群类型
     */
    private int groupType = GroupType.NORMAL.getType();
    /**
     * 头像
     */
    private String avatar;
    /**
     * 群主
     */
    private long owner;
    /**
     * 是否禁言
     */
    private boolean mute = false;
    /**
     * 是否被踢
     */
    private boolean kickout = false;
    /**
     * 是否置顶
     */
    private boolean top = false;
    /**
     * 是否有免于打扰
     */
    private boolean noDisturb = false;
    /**
     * 群公告
     */
    private String announcement;
    /**
     * 发布公告用户
     */
    private long announceUser;
    /**
     * 发布公告时间
     */
    private Date announceTime;

    /**
     * 是否被解散
     */
    private boolean dismiss = false;
    /**
     * 服务平台id
     */
    private Long serviceId;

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

    /**
     * 群备注
     *
     */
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

    public static Groups findByGroupId(Long groupId) {
        // A null groupId is bound as the text "null" and matches no row, giving null.
        List<Groups> groups = DataSupport.where("groupId=?", String.valueOf(groupId)).find(Groups.class);
        return groups.isEmpty() ? null : groups.get(0);
    }

    public static List<Groups> findByGroupType(int groupType) {
        // Unlike findByGroupTypeAsync, these overloads do not exclude deleted groups.
        return DataSupport.where("groupType=?", String.valueOf(groupType)).find(Groups.class);
    }

    public static List<Groups> findByGroupType(int groupType, String order) {
        return DataSupport.where("groupType=?", String.valueOf(groupType)).order(order).find(Groups.class);
    }

    public static void findByGroupTypeAsync(int groupType, String order, FindMultiCallback f) {
        DataSupport.where("groupType=? and deleted=?", String.valueOf(groupType), String.valueOf("0")).order(order).findAsync(Groups.class).listen(f);
    }

    public static boolean isNoDisturb(long groupId) {
        Groups g = findByGroupId(groupId);

        if (g != null) {
            return g.isNoDisturb();
        }
        return false;
    }

    /**
     * Owners and admins are never muted. Otherwise a group-wide mute wins, then the member's own
     * flag. An unknown group gives false.
     */
    public static boolean isMute(long groupId, long userId) {
        boolean bIsMute = false;
        Groups g = findByGroupId(groupId);
        if (g != null) {
            if (GroupMember.isManager(groupId, userId)) {
                bIsMute = false;
            } else if (g.isMute()) {
                bIsMute = true;
            } else {
                GroupMember gm = GroupMember.getByGroupIdAndUserId(groupId, userId);
                if (gm != null) {
                    bIsMute = gm.isMute();
                }
            }
        }
        return bIsMute;
    }

    public static boolean isKickout(long groupId) {
        // An unknown group is reported as not kicked out.
        Groups g = findByGroupId(groupId);
        if (g != null) {
            return g.isKickout();
        }
        return false;
    }

    public static Groups findServiceByServiceId(long serviceId) {
        // findLast returns the row with the highest id if several match.
        return where(" serviceId=? and groupType=? ", String.valueOf(serviceId), String.valueOf(GroupType.SERVICE_PLATFORM.getType())).findLast(Groups.class);
    }
}
