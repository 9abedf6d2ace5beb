/*
 * Wraps one page of CMS module items with total and totalPage counts, and passes the whole page
 * between Android components as a Parcel.
 */
package com.telrilor.library.commons.bean.homepager;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ModuleDataBean implements Parcelable, MultiItemEntity {
    public List<CmsModuleDataVO> listObj;
    public int total;
    public int totalPage;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each element with CmsModuleDataVO's own writeToParcel, and
        // createTypedArrayList reads it back with that class's CREATOR; total and totalPage follow
        // in that order.
        dest.writeTypedList(this.listObj);
        dest.writeInt(this.total);
        dest.writeInt(this.totalPage);
    }

    public ModuleDataBean() {
    }

    protected ModuleDataBean(Parcel in) {
        this.listObj = in.createTypedArrayList(CmsModuleDataVO.CREATOR);
        this.total = in.readInt();
        this.totalPage = in.readInt();
    }

    public static final Parcelable.Creator<ModuleDataBean> CREATOR = new Parcelable.Creator<ModuleDataBean>() {
        @Override
        public ModuleDataBean createFromParcel(Parcel source) {
            return new ModuleDataBean(source);
        }

        @Override
        public ModuleDataBean[] newArray(int size) {
            return new ModuleDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always returns 0, which matches none of CmsModuleDataVO's row kinds.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
