/*
 * Records one like on a feed: entry id, feed id, acting user id, operation type, nickname and
 * creation time. It can be moved by Java serialization or as a Parcel, and FriendMessage rebuilds
 * its upUserList from the Parcel through CREATOR.
 */
package com.telrilor.library.commons.discovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UpUserBean implements Serializable, Parcelable {
    public String id;
    public String feedId;
    public String opsUserId;
    public String opsType;
    public String nickname;
    public long createTime;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor: five strings followed by the long
        // createTime. Adding a field means updating both in the same position, or every later read
        // shifts.
        dest.writeString(this.id);
        dest.writeString(this.feedId);
        dest.writeString(this.opsUserId);
        dest.writeString(this.opsType);
        dest.writeString(this.nickname);
        dest.writeLong(this.createTime);
    }

    public UpUserBean() {
    }

    protected UpUserBean(Parcel in) {
        this.id = in.readString();
        this.feedId = in.readString();
        this.opsUserId = in.readString();
        this.opsType = in.readString();
        this.nickname = in.readString();
        this.createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "UpUserBean{" +
                "id='" + id + '\'' +
                ", feedId='" + feedId + '\'' +
                ", opsUserId='" + opsUserId + '\'' +
                ", opsType='" + opsType + '\'' +
                ", nickname='" + nickname + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * FriendMessage passes this to createTypedArrayList, which calls createFromParcel once per
     * written element.
     */
    public static final Creator<UpUserBean> CREATOR = new Creator<UpUserBean>() {
        @Override
        public UpUserBean createFromParcel(Parcel source) {
            return new UpUserBean(source);
        }

        @Override
        public UpUserBean[] newArray(int size) {
            return new UpUserBean[size];
        }
    };
}
