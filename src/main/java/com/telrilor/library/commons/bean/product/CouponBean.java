/*
 * Holds one coupon's amount as a whole int, its name, and a couponT string, each behind a plain
 * getter and setter with no checks, so null names and any int amount pass through unchanged.
 */
package com.telrilor.library.commons.bean.product;

/**
 * Description : 优惠卷
 */
public class CouponBean {
    /**
     * 金额
     */
    private int couponPrice;
    /**
     * 优惠卷名称
     */
    private String couponName;
    private String couponT;

    public void setCouponPrice(int couponPrice) {
        this.couponPrice = couponPrice;
    }

    public int getCouponPrice() {
        return couponPrice;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponT(String couponT) {
        this.couponT = couponT;

    }

    public String getCouponT() {
        return couponT;

    }

}
