/*
 * Holds a page of recommended products: a total count plus a list of DataList entries. Each entry
 * carries ids, a name, price strings, image URLs in several fixed sizes, optional comment
 * statistics and tag entries. Fields are filled through plain setters, or directly for the two
 * public black-price fields, and RecommendAdapter reads them when binding rows. Only the two price
 * getters transform what was stored; every other accessor returns the field as set.
 */
package com.telrilor.library.view.recmmend;

import com.telrilor.library.commons.bean.product.StockPriceBean;
import com.telrilor.library.utils.NumberUtils;

import java.util.List;

public class Recommedbean {

    /**
     * Stored and returned as is; nothing in these classes checks it against the size of dataList.
     */
    private int totalNum;
    /**
     * May be null until set; the getter returns the same list reference, so changes made by
     * callers affect this bean.
     */
    private List<DataList> dataList;


    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setDataList(List<DataList> dataList) {
        this.dataList = dataList;
    }

    public List<DataList> getDataList() {
        return dataList;
    }

    /**
     * Static nested, so it can be created without a Recommedbean instance, unlike CommentInfo and
     * TagList below; one entry describes a single recommended product row.
     */
    public static class DataList {

        /**
         * RecommendAdapter sends this id as the MPID extra when opening the product detail route,
         * and uses it as the cart id when adding to the cart.
         */
        private String mpId;
        private String productId;
        private String merchantId;
        private String shopId;
        private String categoryId;
        private String mpCode;
        private String mpName;
        /**
         * Prices are kept as strings; the setters store them raw and the getters return
         * NumberUtils.subZeroAndDot of them, so a get after a set need not yield the same text.
         */
        private String salePrice;
        private String sourcePrice;
        private String tagetUrl;
        private String srcImgUrl;
        /**
         * May stay null; RecommendAdapter then shows a fixed zero-comments text instead of reading
         * counts.
         */
        private CommentInfo commentInfo;
        private String saleInfo;
        /**
         * RecommendAdapter reads only each tag's tagUrl and turns the list into promotion icons; a
         * null or empty list makes that row invisible.
         */
        private List<TagList> tagList;
        /**
         * One URL field per fixed square size, each set and returned unchanged, with no fallback
         * between sizes.
         */
        private String url60x60;
        private String url100x100;
        private String url120x120;
        private String url160x160;
        private String url220x220;
        private String url300x300;
        private String url400x400;
        private String url500x500;
        private String url800x800;

        public String blackPrice;//黑卡价格
        /**
         * Read directly by RecommendAdapter, which loads its icon_2x image only when blackPrice is
         * non-empty, this object is non-null and icon_2x is non-empty.
         */
        public StockPriceBean.Price.BlackPriceIcon blackPriceIcon;

        public void setMpId(String mpId) {
            this.mpId = mpId;
        }

        public String getMpId() {
            return mpId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopId() {
            return shopId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setMpCode(String mpCode) {
            this.mpCode = mpCode;
        }

        public String getMpCode() {
            return mpCode;
        }

        public void setMpName(String mpName) {
            this.mpName = mpName;
        }

        public String getMpName() {
            return mpName;
        }

        public void setSrcImgUrl(String srcImgUrl) {
            this.srcImgUrl = srcImgUrl;
        }

        public String getSrcImgUrl() {
            return srcImgUrl;
        }

        public void setTagetUrl(String tagetUrl) {
            this.tagetUrl = tagetUrl;
        }

        public String getTagetUrl() {
            return tagetUrl;
        }

        public void setSalePrice(String salePrice) {
            this.salePrice = salePrice;
        }

        public String getSalePrice() {
            return NumberUtils.subZeroAndDot(salePrice);
        }

        public void setSourcePrice(String sourcePrice) {
            this.sourcePrice = sourcePrice;
        }

        public String getSourcePrice() {
            return NumberUtils.subZeroAndDot(sourcePrice);
        }

        public void setCommentInfo(CommentInfo commentInfo) {
            this.commentInfo = commentInfo;
        }

        public CommentInfo getCommentInfo() {
            return commentInfo;
        }


        public void setTagList(List<TagList> tagList) {
            this.tagList = tagList;
        }

        public List<TagList> getTagList() {
            return tagList;
        }

        public void setSaleInfo(String saleInfo) {
            this.saleInfo = saleInfo;
        }

        public String getSaleInfo() {
            return saleInfo;
        }

        public void setUrl60x60(String url60x60) {
            this.url60x60 = url60x60;
        }

        public String getUrl60x60() {
            return url60x60;
        }

        public void setUrl100x100(String url100x100) {
            this.url100x100 = url100x100;
        }

        public String getUrl100x100() {
            return url100x100;
        }

        public void setUrl120x120(String url120x120) {
            this.url120x120 = url120x120;
        }

        public String getUrl120x120() {
            return url120x120;
        }

        public void setUrl160x160(String url160x160) {
            this.url160x160 = url160x160;
        }

        public String getUrl160x160() {
            return url160x160;
        }

        public void setUrl220x220(String url220x220) {
            this.url220x220 = url220x220;
        }

        public String getUrl220x220() {
            return url220x220;
        }

        public void setUrl300x300(String url300x300) {
            this.url300x300 = url300x300;
        }

        public String getUrl300x300() {
            return url300x300;
        }

        public void setUrl400x400(String url400x400) {
            this.url400x400 = url400x400;
        }

        public String getUrl400x400() {
            return url400x400;
        }

        public void setUrl500x500(String url500x500) {
            this.url500x500 = url500x500;
        }

        public String getUrl500x500() {
            return url500x500;
        }

        public void setUrl800x800(String url800x800) {
            this.url800x800 = url800x800;
        }

        public String getUrl800x800() {
            return url800x800;
        }
    }

    /**
     * An inner (non-static) class, so creating one with new in code needs an enclosing
     * Recommedbean instance, e.g. bean.new CommentInfo().
     */
    public class CommentInfo {

        private int commentNum;
        /**
         * Shown with a percent sign appended, so 95 reads as 95%.
         */
        private int goodRate;
        /**
         * Kept separately from DataList.mpId; nothing here checks that the two match.
         */
        private String mpid;

        public void setMpid(String mpid) {
            this.mpid = mpid;
        }

        public String getMpid() {
            return mpid;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setGoodRate(int goodRate) {
            this.goodRate = goodRate;
        }

        public int getGoodRate() {
            return goodRate;
        }
    }

    /**
     * Also an inner class that needs an enclosing Recommedbean instance; the adapter ignores
     * tagName, weight, promType and mpId, and shows tags in list order through tagUrl alone.
     */
    public class TagList {

        private String tagName;
        private String tagUrl;
        private String weight;
        private String promType;
        private String mpId;


        public void setMpId(String mpId) {
            this.mpId = mpId;
        }

        public String getMpId() {
            return mpId;
        }

        public void setPromType(String promType) {
            this.promType = promType;
        }

        public String getPromType() {
            return promType;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagUrl(String tagUrl) {
            this.tagUrl = tagUrl;
        }

        public String getTagUrl() {
            return tagUrl;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getWeight() {
            return weight;
        }
    }
}
