/*
 * Describes a video by its URL, cover image URL, string width and height and two type strings,
 * with getters that parse the sizes to doubles and cache them. FriendMessage.getItemType picks the
 * video layout only when the post's source holds at least one VideoBean.
 */
package com.telrilor.library.commons.discovery.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class VideoBean implements Serializable, Parcelable {
    public String sourceUrl;
    public String imageSourceUrl;
    public String width;
    public String height;
    public String imageType;
    public String vodeoType;
    private double w;
    private double h;

    public double getWidth() {
        // A cached size is reused only when positive; empty or null text gives 0, "1080" gives
        // 1080.0, and non-numeric text makes parseDouble throw NumberFormatException.
        if (w > 0) return w;
        if (TextUtils.isEmpty(width)) return 0;
        w = Double.parseDouble(width);
        return w;
    }

    public double getHeight() {
        if (h > 0) return h;
        if (TextUtils.isEmpty(height)) return 0;
        h = Double.parseDouble(height);
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the six strings in declaration order; w and h are not written, so the getters
        // parse the sizes again after rebuilding.
        dest.writeString(this.sourceUrl);
        dest.writeString(this.imageSourceUrl);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.imageType);
        dest.writeString(this.vodeoType);
    }

    public VideoBean() {
    }

    protected VideoBean(Parcel in) {
        this.sourceUrl = in.readString();
        this.imageSourceUrl = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.imageType = in.readString();
        this.vodeoType = in.readString();
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
