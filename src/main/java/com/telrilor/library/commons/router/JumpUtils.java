package com.telrilor.library.commons.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import com.telrilor.library.commons.bean.homepager.Ad;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.service.TstServiceIProvider;
import com.telrilor.library.utils.GsonUtils;
import com.telrilor.library.utils.StringUtils;
import com.telrilor.library.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpUtils {
    public static final String TAG = "JumpUtils";
    /**
     * Returns true after the login scheme route has been started because no user is logged in.
     * Returns false without navigating otherwise.
     */
    public static boolean needLogin() {
        if (!GlobalUser.INSTANCE.isLogin()) {
            JumpUtils.toActivity("tinsecretapp://tstlogin");
            return true;
        }
        return false;
    }

    /**
     * Hands the URL to the provider at "/share/TstServiceImpl", so none of the redirect or video
     * checks below run here.
     */
    public static void toTstWebActivity(Context context, String loadUrl) {
        ARouterUtils.getService("/share/TstServiceImpl", TstServiceIProvider.class)
                .toWebView(context, loadUrl);
    }

    /**
     * Defaults to a visible title bar, no title text and no intent flags.
     */
    public static void toWebActivity(Context context, String loadUrl) {
        toWebActivity(context, loadUrl, true, null);
    }


    public static void toWebActivity(Context context, String loadUrl, boolean isShowTitle, String title) {
        toWebActivity(context, loadUrl, isShowTitle, title, -1);
    }

    /**
     * Starts from the application context, so it works without an Activity, and adds no flags.
     */
    public static void toActivity(String path) {
        startActivity(Utils.getApp(), path, null);
    }

    /**
     * Unlike getService, this casts the provider directly before forwarding the class to
     * jumpToLogin.
     */
    public static void toLogin(Class clazz) {
        TstServiceIProvider provider = (TstServiceIProvider) ARouter.getInstance().build("/share/TstServiceImpl").navigation();
        provider.jumpToLogin(clazz);
    }

    public static void toActivity(String path, Bundle bundle) {
        startActivity(Utils.getApp(), path, bundle);
    }

    /**
     * Uses only linkUrl and the caller's context. A null bean or an empty link does nothing.
     */
    public static void startActivity(Context context, Ad bean) {
        if (bean != null&&!TextUtils.isEmpty(bean.linkUrl)) {
            // A link starting with "http" opens the web page with the ad name as title.
            // Other links go through the scheme router.
            if(bean.linkUrl.startsWith("http")){
                toWebActivity(context, bean.linkUrl, true, bean.name);
                return;
            }
            startActivity(context, bean.linkUrl, null);
        }
    }

    /**
     * Prefers appUrl over linkUrl. A non-http link goes through toActivity(url), which uses the
     * application context rather than the given one. Any exception is printed and swallowed.
     */
    public static void toActivity(Context context, Ad bean) {
        if (bean == null) {
            return;
        }
        try {
            String url = null;
            if (!TextUtils.isEmpty(bean.appUrl)) {
                url = bean.appUrl;
            } else if (!TextUtils.isEmpty(bean.linkUrl)) {
                url = bean.linkUrl;
            }
            if (TextUtils.isEmpty(url))
                return;
            if (url.startsWith("http")) {
                toWebActivity(context, url, true, bean.name);
            } else {
                toActivity(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 需要加入dotSchema这个参数
     */
    public static void toWebActivityForResult(Activity context, String loadUrl, boolean isShowTitle, String title,
                                              int requestCode, int flags) {
        // An appschemekey redirect or a video link takes over before the WebView route is built.
        // Only this path returns a result through requestCode.
        if (dealLinkSchema(context, loadUrl, flags)) return;
        if (isMatchesVideo(loadUrl)) return;
        ARouter.getInstance().build("/library/WebViewActivity")
                .withBoolean("IsShowTitle", isShowTitle)
                .withString("title", title)
                .withString("dotSchema", "tinsecretapp://webview")
                .withString("URL", loadUrl)
                .navigation(context, requestCode);
    }

    /**
     * 检查是否是视频链接，如果是的话，就跳转到视频播放页面
     *
     * @param loadUrl：链接地址
     * @return 是视频返回true，否则false
     */
    private static boolean isMatchesVideo(String loadUrl) {
        Pattern pattern = Pattern.compile("^https?:\\/\\/(.+\\/)+.+(\\.(swf|avi|flv|mpg|rm|mov|wav|asf|3gp|mkv|rmvb|mp4))");
        if (pattern.matches(pattern.pattern(), loadUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("VIDEOURL", loadUrl);
            toActivity("tinsecretapp://videodetail", bundle);
            return true;
        }
        return false;
    }

    public static void toWebActivity(Context context, String loadUrl, boolean isShowTitle, String title, int flags) {
        // An empty URL opens nothing.
        if (TextUtils.isEmpty(loadUrl))
            return;
        if (dealLinkSchema(context, loadUrl, flags)) return;
        if (isMatchesVideo(loadUrl)) return;
        // The WebView page is resolved from its scheme through MappingPath, although dotSchema is
        // still tagged as h5.
        String page = MappingPath.getAppRoute("tinsecretapp://webview");// page：原始路由路径
        Postcard postcard = ARouter.getInstance().build(page)
                .withBoolean("IsShowTitle", isShowTitle)
                .withString("title", title)
                .withString("dotSchema", "tinsecretapp://h5")
                .withString("URL", loadUrl);
        if (flags != -1) {
            postcard.withFlags(flags);
        }
        postcard.navigation(context);
    }

    private static boolean dealLinkSchema(Context context, String loadUrl, int flags) {
        try {
            Uri uri = Uri.parse(loadUrl);
            String appschemekey = uri.getQueryParameter("appschemekey");
            if (!TextUtils.isEmpty(appschemekey)) {
                String decode = URLDecoder.decode(appschemekey, "utf-8");
                if (decode.startsWith("tinsecretapp://")) {
                    startActivity(context, decode, null, flags);
                    return true;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    public static void startActivity(Context context, String originalPath, Bundle bundle) {
        startActivity(context, originalPath, bundle, -1);
    }

    public static void startActivity(Context context, String originalPath, Bundle bundle, int flags) {
        try {
            if (TextUtils.isEmpty(originalPath))
                return;
            originalPath = originalPath.trim();
            // If the redirect is not handled, the path falls through to the checks below.
            if (originalPath.contains("appschemekey")) {
                if (dealLinkSchema(context, originalPath, flags)) return;
            }
            if (originalPath.startsWith("tinsecretapp://h5")) {
                // Because the path starts with the scheme, startIndex is 0 and subStr is the whole
                // trimmed path.
                int startIndex = originalPath.indexOf("tinsecretapp://");
                final String subStr = originalPath.substring(startIndex, originalPath.length());
                // h5 parameters are not pre-decoded, but getUrlBean still retries with one decode
                // pass if the first parse fails.
                bundle = initBundle(bundle, subStr, false);
                String page = MappingPath.getAppRoute("tinsecretapp://h5");// page：原始路由路径
                Postcard postcard = ARouter.getInstance().build(page);
                if (bundle != null) {
                    postcard.with(bundle);
                }
                if (flags != -1) {
                    postcard.withFlags(flags);
                }
                postcard.withString("dotSchema", "tinsecretapp://h5").navigation(context);
            } else if (originalPath.contains("tinsecretapp://")) {//判断是否需要解析参数
                String page = getUrlPage(originalPath);// page：原始路由路径
                if (TextUtils.isEmpty(page)) {
                    return;
                }
                final String subStr = originalPath.substring(originalPath.indexOf(page));
                bundle = initBundle(bundle, subStr, true);
                String appRoute = MappingPath.getAppRoute(page);
                Postcard postcard = ARouter.getInstance().build(appRoute);
                if (bundle != null) {
                    postcard.with(bundle);
                }
                if (flags != -1) {
                    postcard.withFlags(flags);
                }
                postcard.withString("dotSchema", page).navigation(context);
            } else if (originalPath.contains("/seckill.html") || originalPath.contains("flashSales")) {
                Postcard postcard = ARouter.getInstance().build("/activity/PanicBuyActivity");
                if (flags != -1) {
                    postcard.withFlags(flags);
                }
                postcard.withString("dotSchema", "tinsecretapp://seckill");
                postcard.navigation();
            } else if (originalPath.startsWith("http")) {
                //跳转到h5
                toWebActivity(context, originalPath, true, null, flags);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The path is neither trimmed nor parsed. It is mapped as-is and also used as dotSchema, and
     * only the caller's bundle is attached.
     */
    public static void startActivityForResult(Activity context, int requestCode, String originalPath, Bundle bundle) {
        String page = MappingPath.getAppRoute(originalPath);// page：原始路由路径
        Postcard postcard = ARouter.getInstance().build(page);
        if (bundle != null) {
            postcard.with(bundle);
        }
        postcard.withString("dotSchema", originalPath)
                .navigation(context, requestCode);
    }

    /**
     * A new Bundle is created only when the URL yields a map. Otherwise the caller's bundle,
     * possibly null, is returned unchanged. Keys that collide after upper-casing, such as "id" and
     * "Id", keep whichever value HashMap iteration reaches last.
     */
    private static Bundle initBundle(Bundle bundle, String subStr, boolean isNeedDecode) {
        final HashMap<String, String> urlBeanList = getUrlBean(subStr, isNeedDecode);
        if (urlBeanList != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            for (Map.Entry<String, String> entry : urlBeanList.entrySet()) {
                bundle.putString(entry.getKey().toUpperCase(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * Returns null for an empty URL or when neither parse yields a map. The extra decode pass
     * handles doubly encoded links. An exception keeps whatever map was parsed before it, or null.
     */
    public static HashMap<String, String> getUrlBean(String url, boolean isDecode) {
        if (TextUtils.isEmpty(url))
            return null;
        HashMap<String, String> urlbean = null;
        try {
            if (isDecode)
                url = URLDecoder.decode(url, "utf-8");
            urlbean = getBean(url);
            if (urlbean == null) {
                url = URLDecoder.decode(url, "utf-8");
                urlbean = getBean(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return urlbean;
    }

    /**
     * 获取url中{}里面的key，value，不区分大小写
     *
     * @param url 网址
     * @param key 不区分大小写
     */
    public static String getUrlBeanUpperCaseKey(String url, String key) {
        // key must be non-null because it is upper-cased. The first entry whose upper-cased key
        // matches wins.
        final HashMap<String, String> urlBean = getUrlBean(url, true);
        if (urlBean != null && urlBean.size() > 0) {
            for (Map.Entry<String, String> entry : urlBean.entrySet()) {
                final String upperCaseKey = entry.getKey().toUpperCase();
                if (upperCaseKey.equals(key.toUpperCase())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * 获取url中{}里面的key，value，不区分大小写
     *
     * @param url 网址
     */
    public static HashMap<String, String> getUrlBeanUpperCaseKey(String url) {
        // Returns the same map instance, rewritten with upper-cased keys, or null when nothing was
        // parsed.
        final HashMap<String, String> urlBean = getUrlBean(url, true);
        if (urlBean != null && urlBean.size() > 0) {
            // 先收集大写key，再替换原map内容，避免遍历时修改map
            HashMap<String, String> upperCaseMap = new HashMap<>();
            for (Map.Entry<String, String> entry : urlBean.entrySet()) {
                String key = entry.getKey();
                upperCaseMap.put(key.toUpperCase(), entry.getValue());
            }
            urlBean.clear();
            urlBean.putAll(upperCaseMap);
        }
        return urlBean;
    }

    private static HashMap<String, String> getBean(String url) {
        // Only the text between the first and second "body=" is kept. For example,
        // "x?body={"a":"1"}" becomes {"a":"1"}.
        if (url.contains("body=")) {
            url = url.split("body=")[1];
        }
        HashMap<String, String> hashMap = null;
        // Parsing is attempted only when both braces are present, and the values are read as
        // strings.
        if (url != null && url.length() > 0 && url.contains("{") && url.contains("}")) {
            hashMap = (HashMap<String, String>) GsonUtils.fromJson(url, new TypeToken<HashMap<String, String>>() {
            }.getType());
        }
        return hashMap;
    }

    /**
     * Returns everything before the first "?", or the whole string when there is none. Returns
     * null for empty input.
     */
    public static String getUrlPage(String strURL) {
        String strPage = strURL;
        if (TextUtils.isEmpty(strURL)) {
            return null;
        }
        if (strURL.contains("?")) {
            strPage = strURL.substring(0, strURL.indexOf("?"));
        }
        return strPage;
    }

    /**
     * Decodes once, reads the "body" query parameter as a JSON object, and returns optString(key).
     * A missing key, a missing body, bad JSON or a malformed escape all give "". An unsupported
     * encoding continues with the undecoded URL.
     */
    public static String getValueFromUrl(String url, String key) {
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
        Uri uri = Uri.parse(url);
        String parameter = uri.getQueryParameter("body");
        try {
            if (!StringUtils.isEmpty(parameter)) {
                JSONObject jsonObject = new JSONObject(parameter);
                return jsonObject.optString(key);
            }
        } catch (JSONException e) {
            Log.d("devtag", e.getMessage());
        }
        return "";
    }
}
