/*
 * Carries a user's id, nickname, avatar URL and integer profile fields, and can be moved by Java
 * serialization or as an Android Parcel. writeToParcel and the Parcel constructor must agree on
 * field order: userId, nickName, avatarUrl, gender, certified, relation, level, type, userType.
 */
package com.telrilor.library.commons.discovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CommUser implements Serializable, Parcelable {

    public String userId;
    public String nickName;
    public String avatarUrl;
    public int gender;
    public int certified;
    public int type;
    public int relation;
    public int level;
    public int userType;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatarUrl);
        dest.writeInt(this.gender);
        dest.writeInt(this.certified);
        // relation and level are written before type, which differs from the declaration order;
        // the reading constructor mirrors this, so both must change together.
        dest.writeInt(this.relation);
        dest.writeInt(this.level);
        dest.writeInt(this.type);
        dest.writeInt(this.userType);
    }

    public CommUser() {
    }

    protected CommUser(Parcel in) {
        this.userId = in.readString();
        this.nickName = in.readString();
        this.avatarUrl = in.readString();
        this.gender = in.readInt();
        this.certified = in.readInt();
        this.relation = in.readInt();
        this.level = in.readInt();
        this.type = in.readInt();
        this.userType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets readParcelable and typed-list reads in FeedCommentVO rebuild users through the
     * protected constructor.
     */
    public static final Creator<CommUser> CREATOR = new Creator<CommUser>() {
        @Override
        public CommUser createFromParcel(Parcel source) {
            return new CommUser(source);
        }

        @Override
        public CommUser[] newArray(int size) {
            return new CommUser[size];
        }
    };
}
