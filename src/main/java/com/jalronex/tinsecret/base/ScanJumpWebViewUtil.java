/*
 * Opens a scanned link in PubWebViewActivity after checking and rewriting it. The URL must be
 * non-empty and contain "http". rn=1 is appended, and then shop links are turned into a
 * product-detail address. Links carrying "platform" open only when its value matches
 * platform_tinsecret, and a toast is shown otherwise. All other links get navigator=1 unless they
 * already have a navigator parameter.
 */
package com.jalronex.tinsecret.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.PubWebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//二维码跳转webview工具类
public class ScanJumpWebViewUtil {

    public static void jumpWebView(Context context, String url) {

        if (!TextUtils.isEmpty(url) && url.contains("http")) {

            //追加rn=1参数
            String strURL;
            if (url.contains("?")) {
                strURL = url + "&rn=1";
            } else {
                strURL = url + "?rn=1";
            }

            if (strURL.contains("wx.shop.example")) {
                parseAndJumpWebView(context, strURL);
            } else if (strURL.contains("platform")) {
                String platform = getURLParameterValue(strURL, "platform");
                if (!TextUtils.isEmpty(platform) && platform_tinsecret.equals(platform)) {
                    startWebView(context, strURL);
                } else {
                    showErrorTips(context);
                }
            } else {   //没有navigator参数时追加navigator=1
                if (!strURL.contains("navigator=")) {
                    if (strURL.contains("?")) {
                        strURL = strURL + "&navigator=1";
                    } else {
                        strURL = strURL + "?navigator=1";
                    }
                }
                startWebView(context, strURL);
            }
        }
    }

    private static void showErrorTips(Context context) {
        Toast.makeText(context, context.getString(R.string.scan_qrcode_error_tips), Toast.LENGTH_SHORT).show();
    }


    //取出productId，打开商品详情页
    private static void parseAndJumpWebView(Context context, String url) {
        // Without a productId nothing opens and no tip is shown.
        String productId = getURLParameterValue(url, "productId");
        if (!TextUtils.isEmpty(productId)) {
            url = String.format("%s&productId=%s", UrlUtils.skuDetail, productId);
            startWebView(context, url);
        }
    }

    private static void startWebView(Context context, String url) {
        Intent intent = new Intent(context, PubWebViewActivity.class);
        intent.putExtra("params", url);
        context.startActivity(intent);
    }

    /*
     * 根据链接参数名，获取参数值
     */
    private static String getURLParameterValue(String url, String parameter) {
        // Lazily captures the value up to the next & or the end, so for "x?platform=tingmimi&rn=1"
        // and "platform" it returns "tingmimi"; the name is used as regex text without quoting,
        // and null comes back when it is absent.
        Pattern pSource = Pattern.compile(parameter + "=(.+?)(?:&|$)");
        Matcher mSource = pSource.matcher(url);

        //如果找到
        if (mSource.find()) {
            return mSource.group(1);
        } else {
            return null;
        }
    }

    /**
     * The only platform value that jumpWebView accepts.
     */
    private static String platform_tinsecret = "tingmimi";
}
