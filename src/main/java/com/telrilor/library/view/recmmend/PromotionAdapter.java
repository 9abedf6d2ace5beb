/*
 * Binds each promotion entry to a row holding one icon and loads the icon's image from its URL
 * through GlideUtil. Each row also gets right, top and bottom margins from values set through
 * setGapDistance. The margins are read at bind time, so setGapDistance has to run before the list
 * binds, or be followed by a refresh. Until it runs, all three margins are zero.
 */
package com.telrilor.library.view.recmmend;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.product.PromotionInfo;
import com.telrilor.library.utils.DensityUtils;
import com.telrilor.library.utils.GlideUtil;

import java.util.List;

/**
 * 商品卡片上横向排列的促销标签图标
 */
public class PromotionAdapter extends BaseQuickAdapter<PromotionInfo, BaseViewHolder> {

    /**
     * Pixel values converted from dp in setGapDistance. gapDistance becomes each row's right
     * margin, so in a horizontal list it spaces neighbouring icons apart.
     */
    private int gapDistance;
    private int topDistance;
    private int bottomDistance;

    public PromotionAdapter(int layoutResId, List<PromotionInfo> data) {
        super(layoutResId, data);
    }

    /**
     * 标签之间的间距与上下边距（dp）
     */
    public void setGapDistance(int gap, int top, int bottom) {
        this.gapDistance = DensityUtils.dip2px(gap);
        this.topDistance = DensityUtils.dip2px(top);
        this.bottomDistance = DensityUtils.dip2px(bottom);
    }

    @Override
    protected void convert(BaseViewHolder helper, PromotionInfo item) {
        ImageView iconView = (ImageView) helper.getView(R.id.iv_promotion_icon);
        ViewGroup.LayoutParams params = helper.itemView.getLayoutParams();
        // Only RecyclerView layout params are changed; rows with other params keep their margins.
        // setLayoutParams is called again so that the changed margins cause a new layout pass.
        if (params instanceof RecyclerView.LayoutParams) {
            ((RecyclerView.LayoutParams) params).setMargins(0, topDistance, gapDistance, bottomDistance);
            helper.itemView.setLayoutParams(params);
        }
        GlideUtil.loadNoreplace(mContext, item.getIconUrl(), iconView);
    }
}
