/*
 * Holds an ad slot code string equal to its own field name.
 */
package com.telrilor.library.commons.bean.adviertisement;

/**
 * description: 广告位编码定义
 */

public class AdPageCode {

    public static String APP_COMMODITY_DETAILS_PAGE = "APP_COMMODITY_DETAILS_PAGE"; // 商品详情页滚动广告

}
