/*
 * A plain bean for one promotion row. Every field is a string, set by ArticleAdapter from the row
 * map, without parsing or checks.
 */
package com.jalronex.tinsecret.calendar;

/**
 * One promotion of a calendar day as the list shows it.
 */
public class Article {

    /**
     * Kept as the row gives it; no date or time parsing happens here.
     */
    private String timeStr;
    /**
     * The platform of the promotion.
     */
    private String title;
    /**
     * The product name.
     */
    private String content;
    /**
     * Copied as given from the row's "productId" value.
     */
    private String productId;
    /**
     * Stored as text, so any formatting of the price is whatever the row carries.
     */
    private String salePrice;
    /**
     * Filled by ArticleAdapter from the row key "smallImage".
     */
    private String smaleImage;
    /**
     * new, gou, qiang or ding.
     */
    private String colorType;

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getSmaleImage() {
        return smaleImage;
    }

    public void setSmaleImage(String smaleImage) {
        this.smaleImage = smaleImage;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }
}
