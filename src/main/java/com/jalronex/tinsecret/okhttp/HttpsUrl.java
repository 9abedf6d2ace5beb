/*
 * Builds the app's server URLs as static strings from UrlConfig.SERVER, picking production or test
 * bases by the RELEASE_ENVIRONMENT flag.
 */
package com.jalronex.tinsecret.okhttp;

import com.jalronex.tinsecret.base.UrlConfig;

public class HttpsUrl {
    public static String RELEASE_ENVIRONMENT = "release";
    public static String Url_prod = UrlConfig.SERVER + "/apprn/" ;
    public static String Url_H5_prod = UrlConfig.SERVER + "/h5/" ;
    public static String Url_test = UrlConfig.SERVER + "/apprn/" ;
    public static String Url_H5_test = UrlConfig.SERVER + "/h5/" ;

    public static String ImgUrl = UrlConfig.SERVER + "/resource/";
    public static String ImgUrl_test = UrlConfig.SERVER + "/resource/";


    /**
     * Static initializers run once in declaration order, so reassigning RELEASE_ENVIRONMENT
     * afterwards won't change these bases; prod and test values here build identical paths anyway.
     */
    public static String Base_Url= RELEASE_ENVIRONMENT.equals("release")?Url_prod:Url_test;
    public static String Base_H5= RELEASE_ENVIRONMENT.equals("release")?Url_H5_prod:Url_H5_test;
    public static String headImgUrl = RELEASE_ENVIRONMENT.equals("release")?ImgUrl :ImgUrl_test;
    //获取二维码
    public static String QRCode = Base_Url + "users/ticket";

    //开机界面和版本号
    public static String GuideImgAndVersion = Base_Url + "launch?platform=Android";
}
