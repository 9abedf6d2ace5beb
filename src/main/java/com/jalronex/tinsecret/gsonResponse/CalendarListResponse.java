/*
 * Promotions of one day, wrapped in the usual status, msg and data envelope. Each entry is a
 * PromotionResultVoBean; the dates, price and ids stay as strings and nothing here parses them.
 */
package com.jalronex.tinsecret.gsonResponse;

import java.util.List;

/**
 * The promotions of one calendar day.
 */
public class CalendarListResponse {
    private boolean status;
    private String msg;
    private DateBean data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DateBean getData() {
        return data;
    }

    public void setData(DateBean data) {
        this.data = data;
    }

    public static class DateBean {
        /**
         * Null, not empty, when the key is absent; check before iterating.
         */
        private List<PromotionResultVoBean> promotionActivityVos;

        public List<PromotionResultVoBean> getPromotionActivityVos() {
            return promotionActivityVos;
        }

        public void setPromotionActivityVos(List<PromotionResultVoBean> promotionActivityVos) {
            this.promotionActivityVos = promotionActivityVos;
        }

        /**
         * One promotion row with its type, dates, platform, product name, price, image and product
         * id.
         */
        public static class PromotionResultVoBean {
            /**
             * An int, so an absent value reads as 0 rather than null.
             */
            private int type;
            /**
             * Kept as the raw string next to showDate; nothing here parses or compares the two.
             */
            private String startDate;
            private String showDate;
            private String platform;
            private String productName;
            /**
             * The price stays text, so any formatting in it is kept and arithmetic requires
             * parsing first.
             */
            private String salePrice;
            private String smallImage;
            /**
             * A string, so the id is passed on as received, leading zeros included.
             */
            private String productId;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getStartDate() {
                return startDate;
            }

            public void setStartDate(String startDate) {
                this.startDate = startDate;
            }

            public String getShowDate() {
                return showDate;
            }

            public void setShowDate(String showDate) {
                this.showDate = showDate;
            }

            public String getPlatform() {
                return platform;
            }

            public void setPlatform(String platform) {
                this.platform = platform;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getSalePrice() {
                return salePrice;
            }

            public void setSalePrice(String salePrice) {
                this.salePrice = salePrice;
            }

            public String getSmallImage() {
                return smallImage;
            }

            public void setSmallImage(String smallImage) {
                this.smallImage = smallImage;
            }

            public String getProductId() {
                return productId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }
        }
    }
}
