/*
 * Describes an image by URL, type, and width and height kept as strings, with getters that parse
 * the sizes to doubles once and cache them. Only the four string fields are parcelled, so the
 * cached doubles are parsed again after rebuilding.
 */
package com.telrilor.library.commons.discovery.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class ImageBean implements Serializable, Parcelable {
    public String sourceUrl;
    public String width;
    public String height;
    public String type;

    private double w;
    private double h;

    public double getWidth() {
        // A cached value is reused only when it is positive, so a parsed 0 or negative size is
        // parsed again on every call. Empty or null text gives 0; "720" gives 720.0; non-numeric
        // text makes parseDouble throw NumberFormatException.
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
        dest.writeString(this.sourceUrl);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.type);
    }

    public ImageBean() {
    }

    protected ImageBean(Parcel in) {
        this.sourceUrl = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.type = in.readString();
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
