/*
 * Constant hosts and an H5 callback scheme, plus third-party app keys held in non-final statics
 * that code can reassign.
 */
package com.jalronex.tinsecret.base;

public class ConfigUtil {

    public static final String HOST_HHMEDIC = "hhmedic";
    public static final String THIRDLOGIN_HOST = "tstthirdlogin";
    public static final String SCHEMA_HHMEDIC = "jtDoctor://";//H5回调链接schema标识

    public static String WECHATI = "YOUR_WECHAT_APP_ID";//微信开发账号
    public static String WECHATS = "YOUR_WECHAT_APP_SECRET";//微信开发账号
    public static String BUGLY = "YOUR_BUGLY_APP_ID";

}
