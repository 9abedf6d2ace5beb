/*
 * Carries the public profile of a community user (nickname, sex, id, avatar URL) and can build one
 * for the logged-in user from GlobalUser. Instances move between Android components through a
 * Parcel, using one fixed field order shared by writeToParcel and the Parcel constructor, and they
 * can also go through Java serialization.
 */
package com.telrilor.library.commons.bean.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.telrilor.library.commons.bean.user.GlobalUser;

import java.io.Serializable;

public class CommunityUser implements Parcelable, Serializable {

    public String nickname;
    public String sex;
    public String id;
    public String avatarUrl;

    /**
     * Returns a new snapshot of the logged-in user, or null when nobody is logged in, so every
     * caller must check for null.
     */
    public static CommunityUser getInstanceMySelf(){
        if (GlobalUser.INSTANCE.isLogin()) {
            CommunityUser userObj = new CommunityUser();
            userObj.avatarUrl = GlobalUser.INSTANCE.getUserInfo().headPicUrl;
            userObj.nickname = GlobalUser.INSTANCE.getUserInfo().nickname;
            userObj.id = GlobalUser.INSTANCE.getMemberId();
            userObj.sex = GlobalUser.INSTANCE.getUserInfo().sex;
            return userObj;
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.sex);
        dest.writeString(this.id);
        dest.writeString(this.avatarUrl);

    }

    public CommunityUser() {
    }

    protected CommunityUser(Parcel in) {
        this.nickname = in.readString();
        this.sex = in.readString();
        this.id = in.readString();
        this.avatarUrl = in.readString();
    }

    public static final Parcelable.Creator<CommunityUser> CREATOR = new Parcelable.Creator<CommunityUser>() {
        @Override
        public CommunityUser createFromParcel(Parcel source) {
            return new CommunityUser(source);
        }

        @Override
        public CommunityUser[] newArray(int size) {
            return new CommunityUser[size];
        }
    };
}
