package com.jalronex.tinsecret.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The H5 customer-service page (UdeskH5.startKefu). The page closes it through the JS object
 * "udesk" (closeActivty), as the back key does once the page has no history left.
 */
public class UdeskWebViewActivity extends Activity implements ICloseWindow {

    private WebView webView;

    public static void startUdesk(Context context, String url) {
        Intent intent = new Intent(context, UdeskWebViewActivity.class);
        intent.putExtra("url", url);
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
        settings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new CloseBridge(), "udesk");
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void closeActivty() {
        finish();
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

    private class CloseBridge {
        @JavascriptInterface
        public void closeActivty() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UdeskWebViewActivity.this.closeActivty();
                }
            });
        }
    }
}
