/*
 * Plain public-field record of a coupon sent by instant message, with code, ID, value, discount
 * type, status fields and end time.
 */
package com.telrilor.library.commons.bean.share;

/**
 * 发送优惠券实体
 */

public class IMShareCouponBean {
    public String couponCode;
    public String couponId;
    public double couponValue;
    public int couponDiscountType;
    public String status;
    public String type;
    public String statusType;
    public String themeTitle;
    public long endTime;



}
