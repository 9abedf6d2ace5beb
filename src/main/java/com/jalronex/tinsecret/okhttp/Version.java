/*
 * Builds the User-Agent string from a fixed platform name and version, giving
 * "Android/Tinsecret/2.11.17".
 */
package com.jalronex.tinsecret.okhttp;

/**
 * 获取User-Agent的版本号类
 */

public class Version {
    private Version() {
    }

    public static String userAgent() {
        String system = "Android";
        String versionCode = "2.11.17";
        return system + "/Tinsecret/" + versionCode;
    }

}
