/*
 * Keeps one Evn per environment name, each holding base, open-API and H5 addresses plus a key and
 * secret pair, and exposes the selected one as CurrentEvn. updateEvn changes both the name and
 * CurrentEvn together.
 */
package com.telrilor.library.config;

import com.jalronex.tinsecret.base.UrlConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行环境配置：各环境的服务地址与签名参数
 * 所有环境的主机都来自 UrlConfig.SERVER 这一个设置
 */
public class EvnConstants {

    public static final String DEV_EVN = "ztDev_Evn";
    public static final String TEST_EVN = "ztTest_Evn";
    public static final String PROD_EVN = "ztProd_Evn";

    /**
     * 当前环境名称（用于区分 SharedPreferences 文件）
     */
    public static String _currentEvn = DEV_EVN;

    private static final Map<String, Evn> EVNS = new HashMap<>();

    static {
        // All environments take the same host from UrlConfig.SERVER and differ only in their key
        // and secret strings. The base and open-API addresses end with a slash, while the H5
        // address does not.
        EVNS.put(DEV_EVN, new Evn(UrlConfig.SERVER + "/", UrlConfig.SERVER + "/openapi/", UrlConfig.SERVER + "/h5",
                "tinsecret-android-dev", "tinsecret-android-dev-secret"));
        EVNS.put(TEST_EVN, new Evn(UrlConfig.SERVER + "/", UrlConfig.SERVER + "/openapi/", UrlConfig.SERVER + "/h5",
                "tinsecret-android-test", "tinsecret-android-test-secret"));
        EVNS.put(PROD_EVN, new Evn(UrlConfig.SERVER + "/", UrlConfig.SERVER + "/openapi/", UrlConfig.SERVER + "/h5",
                "tinsecret-android", "tinsecret-android-secret"));
    }

    /**
     * 当前环境
     */
    public static Evn CurrentEvn = EVNS.get(_currentEvn);

    /**
     * 切换运行环境；未知的名称保持当前环境
     */
    public static void updateEvn(String evnName) {
        Evn evn = EVNS.get(evnName);
        if (evn == null) {
            return;
        }
        _currentEvn = evnName;
        CurrentEvn = evn;
    }

    public static class Evn {
        public String BASEURL;
        public String OPENAPI;
        public String H5URL;
        public String RedPacketKey;
        public String RedPacketScret;

        public Evn(String BASEURL, String OPENAPI, String H5URL, String redPacketKey, String redPacketScret) {
            this.BASEURL = BASEURL;
            this.OPENAPI = OPENAPI;
            this.H5URL = H5URL;
            this.RedPacketKey = redPacketKey;
            this.RedPacketScret = redPacketScret;
        }
    }
}
