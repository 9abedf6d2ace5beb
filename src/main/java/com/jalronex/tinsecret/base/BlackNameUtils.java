/*
 * Reports a URL as blocked when its parsed host contains one fixed substring; an empty host is
 * never blocked.
 */
package com.jalronex.tinsecret.base;

import android.text.TextUtils;

import com.telrilor.library.utils.StringUtils;

public class BlackNameUtils {
    public static boolean isBlack(String url) {
        String host = StringUtils.getHost(url);
        if (!TextUtils.isEmpty(host)) {
            if(host.indexOf("a.app.qq.com")>-1){
                return true;
            }

        }
        return false;
    }
}
