/*
 * Counters for the "My" page inside the usual status, msg and data envelope. Each count is a
 * String, not a number, so it can be shown as received; turning it into a number needs parsing and
 * may fail on non-digits.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * Counts of the "My" page, each a string.
 */
public class CollectCountResponse {
    private boolean status;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The four counts as text: historyRecord, coupon, gift and collection. An absent count reads
     * as null rather than "0", so guard before displaying or parsing.
     */
    public static class DataBean {
        private String historyRecord;
        private String coupon;
        private String gift;
        private String collection;

        public String getHistoryRecord() {
            return historyRecord;
        }

        public void setHistoryRecord(String historyRecord) {
            this.historyRecord = historyRecord;
        }

        public String getCoupon() {
            return coupon;
        }

        public void setCoupon(String coupon) {
            this.coupon = coupon;
        }

        public String getGift() {
            return gift;
        }

        public void setGift(String gift) {
            this.gift = gift;
        }

        public String getCollection() {
            return collection;
        }

        public void setCollection(String collection) {
            this.collection = collection;
        }
    }
}
