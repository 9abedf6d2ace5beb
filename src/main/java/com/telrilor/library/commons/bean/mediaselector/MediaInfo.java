/*
 * Parcelable bean for one media item. The parcel carries five fields in a fixed order that the
 * Parcel constructor and writeToParcel must share.
 */
package com.telrilor.library.commons.bean.mediaselector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体选择页返回的一条图片或视频（结果 extra "select_result"）
 */
public class MediaInfo implements Parcelable {

    private String path;
    private String name;
    private long size;
    private long duration;
    private String mimeType;

    /**
     * Leaves every field null or 0 until the setters fill them.
     */
    public MediaInfo() {
    }

    /**
     * size, duration and mimeType stay 0 or null.
     */
    public MediaInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: path, name, size, duration,
     * mimeType. A new field must go at the same position in both.
     */
    protected MediaInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        duration = in.readLong();
        mimeType = in.readString();
    }

    /**
     * The Parcelable framework needs this to rebuild instances and arrays from a parcel.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so null string fields come back as null.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(mimeType);
    }
}
