/*
 * Builds the app's server addresses from SERVER and picks the set in use from ENVIRONMENT_PARAMES
 * once, at class load. The base helpers append a path to the chosen base through config.
 */
package com.jalronex.tinsecret.base;

public class UrlConfig {

    public static boolean INBACKSTAGE = false;

    /**
     * Read only while the Base_ fields, headImgUrl and Base_H5_Community are initialised; changing
     * it afterwards recomputes none of them. "prod" and "pre" pick their own fields, and any other
     * value picks the test fields.
     */
    public static String ENVIRONMENT_PARAMES = "prod";

    /**
     * The one setting every host of the app is built on: the server on this machine, taken from
     * the system property "tinsecret.server". It must stay above the host fields that use it.
     */
    public static String SERVER = System.getProperty("tinsecret.server", "http://127.0.0.1:8089");

    public static String Url_prod = SERVER + "/app/";
    public static String Url_pre = SERVER + "/app/";
    public static String Url_test = SERVER + "/app/";

    public static String Url_H5_prod = SERVER + "/h5/";
    public static String Url_H5_pre = SERVER + "/h5/";
    public static String Url_H5_test = SERVER + "/h5/";
    public static String Url_H5_prod_old = SERVER + "/h5old/";
    public static String Url_H5_pre_old = SERVER + "/h5old/";
    public static String Url_H5_test_old = SERVER + "/h5old/";

    public static String Url_Api_prod = SERVER + "/appapi/";

    public static String ImgUrl = config(SERVER + "/resource/");
    public static String ImgUrl_public = config(SERVER + "/public/");
    public static String ImgUrl_test = config(SERVER + "/resource/");
    public static String ImgUrl_abroad = config(SERVER + "/a-resource/");

    public static String Community_prod = SERVER + "/community/";
    public static String Community_test = SERVER + "/community/";


    public static String Base_Url = ENVIRONMENT_PARAMES.equals("prod") ? Url_prod : ENVIRONMENT_PARAMES.equals("pre") ? Url_pre : Url_test;
    /**
     * Anything other than "prod" falls back to the plain app base, not an api path.
     */
    public static String Base_Api_Url = ENVIRONMENT_PARAMES.equals("prod") ? Url_Api_prod : ENVIRONMENT_PARAMES.equals("pre") ? Url_pre : Url_test;

    public static String Base_H5 = ENVIRONMENT_PARAMES.equals("prod") ? Url_H5_prod :
            ENVIRONMENT_PARAMES.equals("pre") ? Url_H5_pre : Url_H5_test;
    public static String Base_H5_old = ENVIRONMENT_PARAMES.equals("prod") ? Url_H5_prod_old :
            ENVIRONMENT_PARAMES.equals("pre") ? Url_H5_pre_old : Url_H5_test_old;

    public static String headImgUrl = ENVIRONMENT_PARAMES.equals("test") ? ImgUrl_test : ImgUrl;


    public static String Base_H5_Community = ENVIRONMENT_PARAMES.equals("test") ? Community_test : Community_prod;

    public static String baseUrl(String path) {
        return config(Base_Url, path);
    }

    public static String baseApiUrl(String path) {
        return config(Base_Api_Url, path);
    }

    public static String baseH5(String path) {
        return config(Base_H5, path);
    }


    public static String baseH5Community(String path) {
        return config(Base_H5_Community, path);
    }

    public static String baseH5Old(String path) {
        return config(Base_H5_old, path);
    }

    public static String baseImg(String path) {
        return config(ImgUrl, path);
    }

    public static String config(String baseUrl, String path) {

        if (!baseUrl.contains("http")) {
            baseUrl = "https://" + baseUrl;
        }

        baseUrl = baseUrl + path;

        return baseUrl;
    }


    public static String config(String baseUrl) {
        return config(baseUrl, "");
    }

}
