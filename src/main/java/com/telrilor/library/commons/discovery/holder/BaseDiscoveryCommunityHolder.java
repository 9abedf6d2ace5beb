/*
 * Defines what every discovery feed holder must provide: binding a FriendMessage at a list
 * position and recomputing its own height. It also gives subclasses a CommCallBack slot to call
 * when the user acts on an item.
 */
package com.telrilor.library.commons.discovery.holder;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.telrilor.library.commons.discovery.CommCallBack;
import com.telrilor.library.commons.discovery.bean.FriendMessage;

/**
 * 发现页界面Viewholder的基础类
 */
public abstract class BaseDiscoveryCommunityHolder extends BaseViewHolder {
    public BaseDiscoveryCommunityHolder(View view) {
        super(view);
    }

    public abstract void setPublicData(Context mContext, FriendMessage friendCircleBean, int position);
    public abstract void updateHeight();


    /**
     * The callback may stay unset; ComBaseHolder checks it for null before use.
     */
    public void setCommunityCallBack(CommCallBack communityCallBack) {
        this.communityCallBack = communityCallBack;
    }

    public CommCallBack communityCallBack;
}
