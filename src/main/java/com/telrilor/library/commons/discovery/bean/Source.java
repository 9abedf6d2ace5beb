/*
 * Media attachments of a post, holding a video list and an image list that can travel through Java
 * serialization or through a Parcel. The Parcel constructor reads the lists in the same order that
 * writeToParcel writes them, video first and then image.
 */
package com.telrilor.library.commons.discovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 动态的媒体资源：视频与图片
 */
public class Source implements Serializable, Parcelable {

    public List<VideoBean> video;
    public List<ImageBean> image;

    public Source() {
    }

    /**
     * The reading order must match writeToParcel, or image data would be read back into the video
     * list.
     */
    protected Source(Parcel in) {
        video = in.createTypedArrayList(VideoBean.CREATOR);
        image = in.createTypedArrayList(ImageBean.CREATOR);
    }

    public static final Creator<Source> CREATOR = new Creator<Source>() {
        @Override
        public Source createFromParcel(Parcel in) {
            return new Source(in);
        }

        @Override
        public Source[] newArray(int size) {
            return new Source[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(video);
        dest.writeTypedList(image);
    }
}
