/*
 * Shows the "payload" extra in a full-screen WebView that has JavaScript and DOM storage on. The
 * payload loads as a page address when it starts with "http" and as inline HTML otherwise. Any
 * navigation whose url starts with ConfigUtil.SCHEMA_HHMEDIC is logged and closes the screen. Back
 * steps through the web history before leaving.
 */
package com.jalronex.tinsecret.hhPay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalronex.tinsecret.base.ConfigUtil;
import com.jalronex.tinsecret.base.LogUtils;

/**
 * The web cashier of the doctor service (H5 handler "hhwebPay"): loads the payload (a cashier url
 * or its html page) and closes when the page calls back with the app's scheme (jtDoctor://).
 */
public class HhPayAct extends Activity {

    private WebView webView;

    public static void startPay(Context context, String payload) {
        Intent intent = new Intent(context, HhPayAct.class);
        intent.putExtra("payload", payload);
        // startActivity from a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws at launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The client is set before anything loads, so even the first navigation can be caught.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback url. Every other url
                // returns false and loads normally.
                if (url != null && url.startsWith(ConfigUtil.SCHEMA_HHMEDIC)) {
                    LogUtils.i("hhwebPay=", "callback------>" + url);
                    finish();
                    return true;
                }
                return false;
            }
        });
        String payload = getIntent().getStringExtra("payload");
        // A null or empty payload closes the screen. The return is needed because finish() does
        // not end onCreate.
        if (TextUtils.isEmpty(payload)) {
            finish();
            return;
        }
        // A payload starting with "https" also passes this check and goes to loadUrl. HTML gets a
        // null base url, so any relative links inside it have nothing to resolve against.
        if (payload.startsWith("http")) {
            webView.loadUrl(payload);
        } else {
            webView.loadDataWithBaseURL(null, payload, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
