/*
 * Binds one card of the horizontal hot-ad strip from a HotBean. It sets the card's left margin by
 * position, loads the title image, fills title and summary, and opens linkUrl in a web screen on
 * tap. Corners and shadow are applied once in the constructor, while margin, content and listener
 * are reset on every bind.
 */
package com.telrilor.library.commons.discovery.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.telrilor.library.R;
import com.telrilor.library.commons.discovery.bean.HotBean;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.utils.DensityUtils;
import com.telrilor.library.utils.GlideUtil;
import com.qmuiteam.qmui.layout.QMUILinearLayout;

public class HeaderADHotHolder extends BaseViewHolder {
    private final ImageView iv_activity_top;//广告图片
    private final TextView tv_activity_title;//标题
    private final TextView tv_activity_content;//内容
    private final QMUILinearLayout cardview;//活动卡片
    private final int leftmargin;
    private final FrameLayout fl_root;

    /**
     * cardview is used without a null check, so the inflated layout must contain it.
     */
    public HeaderADHotHolder(View inflate) {
        super(inflate);
        fl_root = inflate.findViewById(R.id.fl_root);
        iv_activity_top = inflate.findViewById(R.id.iv_activity_top);
        tv_activity_title = inflate.findViewById(R.id.tv_activity_title);
        tv_activity_content = inflate.findViewById(R.id.tv_activity_content);
        cardview = inflate.findViewById(R.id.cardview);
        leftmargin = DensityUtils.dip2px(10);
        int radiusPx = DensityUtils.dip2px(5);
        int shadowElevation = DensityUtils.dip2px(2);
        cardview.setRadiusAndShadow(radiusPx, shadowElevation, 0.25f);
    }

    public void setPublicData(final Context mContext, final HotBean friendCircleBean, int position) {
        // The cast to RecyclerView.LayoutParams needs fl_root's parent to be a RecyclerView; any
        // exception here is printed and the rest of the bind is skipped.
        try {
            //广告图片,第一张带左边距
            RecyclerView.LayoutParams layoutParams =(RecyclerView.LayoutParams) fl_root.getLayoutParams();
            // Only position 0 gets the 10dp leftmargin. Every other position sets 0 explicitly, so
            // a reused holder cannot carry the first card's margin.
            if (position==0){
                layoutParams.leftMargin = leftmargin;
            }else {
                layoutParams.leftMargin = 0;
            }
            GlideUtil.load(mContext, friendCircleBean.titleUrl,iv_activity_top);
            tv_activity_title.setText(friendCircleBean.title);//标题
            tv_activity_content.setText(friendCircleBean.summary);//内容
            // A new listener is made on each bind, capturing that bind's context and bean, so a
            // tap opens the link of the item currently shown.
            cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If opening the web screen throws, the error is printed and the tap has
                        // no further effect.
                        JumpUtils.toWebActivity(mContext,friendCircleBean.linkUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
