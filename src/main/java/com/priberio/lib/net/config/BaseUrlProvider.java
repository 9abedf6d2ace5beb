/*
 * Supplies the base URL: the server address from UrlConfig followed by "/app/". Relative request
 * paths resolve against it.
 */
package com.priberio.lib.net.config;

/**
 * Description: 扫码服务器地址，接口路径（plugins/...）相对于它
 */
public class BaseUrlProvider {

    public static final String BASE_URL = com.jalronex.tinsecret.base.UrlConfig.SERVER + "/app/";

    public static String getBaseUrl() {
        return BASE_URL;
    }
}
