package com.jalronex.tinsecret.okhttp;

public class HttpsUrl {
    /**
     * Only the exact value "release" selects the production hosts; any other value selects the
     * test hosts.
     */
    public static String RELEASE_ENVIRONMENT = "release";
    public static String Url_prod = "https://apprn.appvendor.example/" ;
    public static String Url_H5_prod = "https://appdist.appvendor.example/h5/" ;
    public static String Url_test = "https://test-apprn.appvendor.example/" ;
    public static String Url_H5_test = "https://test-appdist.appvendor.example/h5/" ;

    public static String ImgUrl = "https://resource.appvendor.example/";
    public static String ImgUrl_test = "https://test-resource.appvendor.example/";


    /**
     * Evaluated once at class load, after the URL fields above. Reassigning RELEASE_ENVIRONMENT
     * afterwards does not switch these three fields or the URLs built from them.
     */
    public static String Base_Url= RELEASE_ENVIRONMENT.equals("release")?Url_prod:Url_test;
    public static String Base_H5= RELEASE_ENVIRONMENT.equals("release")?Url_H5_prod:Url_H5_test;
    public static String headImgUrl = RELEASE_ENVIRONMENT.equals("release")?ImgUrl :ImgUrl_test;
    //获取二维码
    public static String QRCode = Base_Url + "users/ticket";

    //开机界面和版本号
    public static String GuideImgAndVersion = Base_Url + "launch?platform=Android";
}
