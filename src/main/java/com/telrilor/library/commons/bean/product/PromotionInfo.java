/*
 * Serializable bean holding an icon URL and an icon text, with a no-argument constructor and plain
 * getters and setters.
 */
package com.telrilor.library.commons.bean.product;

import java.io.Serializable;

/**
 * 商品卡片上的一个促销标签（图标）
 */
public class PromotionInfo implements Serializable {

    private String iconUrl;
    private String iconText;

    public PromotionInfo() {
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }
}
