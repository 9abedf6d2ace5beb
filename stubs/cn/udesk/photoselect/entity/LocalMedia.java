// Stand-in for the Udesk customer-service SDK's cn.udesk.photoselect.entity.LocalMedia (not served
// by any registry here): one picked media file (path and MIME type), Parcelable so the picker can
// return a list of them.
package cn.udesk.photoselect.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {
    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        pictureType = in.readString();
    }

    public String getPath() {
        return path;
    }

    /** The MIME type, e.g. "video/mp4". */
    public String getPictureType() {
        return pictureType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(pictureType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
