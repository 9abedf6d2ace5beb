/*
 * Binds each ad to a row showing its name and its image, loaded through GlideUtil. The whole row
 * is clickable and hands the ad to JumpUtils.toActivity.
 */
package com.telrilor.library.view.shopcartview;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.homepager.Ad;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.utils.GlideUtil;

import java.util.List;

/**
 * 购物车广告弹窗中的广告列表：图片与名称，点击按广告链接跳转
 */
public class AdvertisementAdapter extends BaseQuickAdapter<Ad, BaseViewHolder> {

    public AdvertisementAdapter(List<Ad> data) {
        super(R.layout.shopcart_item_advertisement, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Ad item) {
        helper.setText(R.id.tv_advertisement_name, item.name);
        GlideUtil.load(mContext, item.imageUrl, (ImageView) helper.getView(R.id.iv_advertisement));
        // A new listener is set on every bind because rows are recycled. Capturing the final item
        // ties each click to the ad bound now, not to one bound to this row earlier.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.toActivity(mContext, item);
            }
        });
    }
}
