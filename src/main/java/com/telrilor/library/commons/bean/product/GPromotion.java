/*
 * Serializable promotion entry carrying a type code, a title and an icon URL, plus an expand flag
 * for showing the entry opened or folded. The flag starts false and is changed through setExpand
 * or changeExpand.
 */
package com.telrilor.library.commons.bean.product;

import java.io.Serializable;

public class GPromotion implements Serializable{
    /**
     * type : 1
     * promotionTitle : 新单品赠送积分
     */
    private boolean expand; //是否展开
    private Integer type;
    private String promotionTitle;
    private String iconUrl;

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Flips the expand flag, so two calls return the entry to its earlier state; no prior
     * setExpand call is needed.
     */
    public void changeExpand() {
        expand = !expand;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
