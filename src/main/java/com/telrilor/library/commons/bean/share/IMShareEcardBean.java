/*
 * Public-field record of an electronic card sent by instant message, with card number, password,
 * amounts, status fields, intro and end time.
 */
package com.telrilor.library.commons.bean.share;

/**
 * 发送电子卡实体
 */

public class IMShareEcardBean {
    public String cardNo;
    public String pwd;
    public String status;
    public String amount;
    public String statusType;
    public String intro; //简介
    public long endTime;

    public String originAmount;//待转增电子卡原始面值


    /**
     * Builds a debug string from six fields in a fixed order; intro and originAmount are left out,
     * and null strings print as null between quotes.
     */
    @Override
    public String toString() {
        return "IMShareEcardBean{" +
                "cardNo='" + cardNo + '\'' +
                ", pwd='" + pwd + '\'' +
                ", status='" + status + '\'' +
                ", statusType='" + statusType + '\'' +
                ", endTime=" + endTime +
                ", amount='" + amount + '\'' +
                '}';
    }
}
