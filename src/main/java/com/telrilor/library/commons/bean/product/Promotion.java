/*
 * Serializable bean that also implements MultiItemEntity so it can appear in a multi-type list.
 * getItemType always returns TYPE_PROMOTION.
 */
package com.telrilor.library.commons.bean.product;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 购物车中一组商品的促销信息，列表中作为分组标题显示（item type 1，商品为 0）
 */
public class Promotion implements MultiItemEntity, Serializable {

    /**
     * Each item type in a multi-type list needs its own value, so this must differ from the value
     * used for product rows.
     */
    public static final int TYPE_PROMOTION = 1;

    private String promotionId;
    private String displayName;
    private int promotionType;

    public Promotion() {
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }

    @Override
    public int getItemType() {
        // Fixed regardless of promotionType, which is separate data and has no effect on the item
        // type.
        return TYPE_PROMOTION;
    }
}
