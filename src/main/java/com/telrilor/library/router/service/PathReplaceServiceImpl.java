/*
 * ARouter path-replace service that hands every path and URI back unchanged, so routing uses them
 * as given; verPath checks whether a URI path starts with a non-empty first segment.
 */
package com.telrilor.library.router.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.utils.TextUtils;

/**
 * 功能描述:路由路径替换服务，当前不做替换
 */
@Route(path = "/library/PathReplaceServiceImpl")
public class PathReplaceServiceImpl implements PathReplaceService {

    @Override
    public String forString(String path) {
        return path;
    }

    @Override
    public Uri forUri(Uri uri) {

        if (uri != null && !verPath(uri.getPath())) {
            uri.toString();
        }

        return uri;
    }

    @Override
    public void init(Context context) {

    }

    private boolean verPath(String path) {
        // Needs a second slash after the first segment: "/app/main" yields "app" and true, "/app"
        // makes substring(1, -1) throw and returns false, and "//x" yields an empty segment and
        // false; null, empty or no leading slash also give false.
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            try {
                //这里只判断第一段标签
                String moduleName = path.substring(1, path.indexOf("/", 1));
                if (TextUtils.isEmpty(moduleName)) {
                    return false;
                }

            } catch (Exception e) {
                return false;
            }
            return true;
        }

        return false;
    }
}
