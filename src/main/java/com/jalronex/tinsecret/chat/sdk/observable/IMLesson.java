/*
 * Serializable data holder for one lesson room: a numeric room id, text fields for name,
 * description, announcement and role, and optional start and end times, all reached through plain
 * accessors.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.io.Serializable;

/**
 * A lesson room; role "1" means the user manages it. Dates are milliseconds or null.
 */
public class IMLesson implements Serializable {

    private long roomId;
    private String name;
    private String desc;
    private String announcement;
    /**
     * Boxed so a missing date stays null, unlike roomId, which defaults to 0; callers must check
     * getStartDate and getEndDate for null before unboxing, or a NullPointerException follows.
     */
    private Long startDate;
    private Long endDate;
    /**
     * Kept as text and stored unchecked, so any value other than the ones callers compare against
     * passes through unchanged.
     */
    private String role;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

}
