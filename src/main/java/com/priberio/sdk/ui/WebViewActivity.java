/*
 * Shows a web page whose address arrives in the launching intent's web_url extra, inside a WebView
 * with a title bar, a back toggle and a progress bar. onCreate inflates the layout and then calls
 * initViews before initData, because initData writes to the title view and WebView that initViews
 * looks up. The chrome client drives the progress bar from load progress. The back key first walks
 * the WebView's history and finishes the activity only when no page is left to return to.
 * onDestroy wipes the WebView's stored data and then destroys it.
 */
package com.priberio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.sdk.R;
import com.priberio.sdk.common.Constants;

public class WebViewActivity extends Activity implements View.OnClickListener{

    private final String TAG = WebViewActivity.class.getSimpleName();

    private ToggleButton backButton;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * initData replaces this with the web_url extra, so when the extra is absent the field ends up
     * null.
     */
    private String url = "http://www.sdk-home.example";

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    private void initViews() {
        backButton = (ToggleButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.tv_title);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyChromWebViewClient());
        // Scrollbars are drawn over the content, so they take no width from the page layout.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);


        webSettings.setAppCacheEnabled(false);
        // A wide viewport combined with overview mode renders the page zoomed out so that its full
        // width fits the screen.
        webSettings.setUseWideViewPort(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // setLayerType exists only from API level 11, hence the guard; it forces software
        // rendering of the WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        backButton.setOnClickListener(this);
    }

    private void initData() {
        // The title shows the QR code string only when the decoder type equals the ZBar constant;
        // every other type shows the product info string.
        if (Constants.DECODE_TYPE != Constants.DECODE_TYPE_ZBAR) {
            titleView.setText(getString(R.string.string_product_info));
        }else{
            titleView.setText(getString(R.string.string_qrcode));
        }
        Intent intent = getIntent();
        url = intent.getStringExtra("web_url");
        // A null or empty extra skips loading, leaving the WebView blank.
        if (url != null && url.length() > 0) {
            if (!url.matches("(?i)https?:.*")) {
                url = "http://" + url;
            }

            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdk_webview_view);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes form data, history, the disk and memory cache (true), remembered SSL decisions
        // and find matches; after destroy the WebView must not be used.
        if (webView != null) {
            webView.clearFormData();
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearSslPreferences();
            webView.clearMatches();

            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, it steps back and consumes the key. Without history, it finishes and
        // returns false. Any other key also returns false without reaching the superclass.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            if(webView.canGoBack()){
                webView.goBack();
                return true;
            }else {
                finish();
            }
        }
        return false;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

    }

    private class MyChromWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown and set, for example 40 gives a visible bar at 40. At 100
            // the bar is hidden.
            if (newProgress != 100) {
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
