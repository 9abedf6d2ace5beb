/*
 * Shows a web page whose address arrives in the "web_url" intent extra, inside a WebView set up
 * with JavaScript and DOM storage enabled and caching turned off. onCreate must configure the
 * WebView before loading the address, because loadUrlFromIntent uses the webView field that
 * initWebView fills. Both the on-screen back button and the hardware Back key step back through
 * page history before closing the screen. The inner chrome client drives the progress bar, and
 * onDestroy clears the WebView's stored state before destroying it.
 */
package com.jalronex.flutter_priberio_scan.scan;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalronex.flutter_priberio_scan.R;

import marker.ChromeClientMarker;
import marker.WebClientMarker;

public class ScanWebViewActivity extends Activity implements View.OnClickListener {
    private final String tag = ScanWebViewActivity.class.getSimpleName();

    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * This default is always overwritten in onCreate by the intent extra, which may be null, in
     * which case no page is loaded.
     */
    private String url = "www.scanpage.example";
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

            }

        }
    };

    /**
     * Gives MyChromWebViewClient access to the progress bar, which it reaches through the
     * enclosing activity.
     */
    private static ProgressBar getProgressBar(ScanWebViewActivity scanWebViewActivity) {
        return scanWebViewActivity.progressBar;
    }

    private static boolean isWebUrl(String value) {
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void loadUrlFromIntent() {
        url = getIntent().getStringExtra("web_url");
        if (url != null && url.length() > 0) {
            if (!isWebUrl(url)) {
                url = "http://" + url;
            }

            if (isWebUrl(url)) {
                webView.loadUrl(url);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // This handles only the back button, with the same history-first rule as onKeyDown.
        if (view.getId() == R.id.back_btn) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }

            return;
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sdk_scan_webview_view);

        // initWebView has to run first, because loadUrlFromIntent calls loadUrl on the webView
        // field that initWebView assigns.
        initWebView();
        loadUrlFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clearCache(true) also removes cached files on disk. destroy() comes last because the
        // WebView cannot be used after it.
        if (this.webView != null) {
            this.webView.clearFormData();
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.clearSslPreferences();
            this.webView.clearMatches();
            this.webView.destroy();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back steps through page history first and closes the activity only when no history is
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }

        // Returning false, both after finish() and for keys other than Back, leaves the event to
        // the default key handling.
        return false;
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);

        // Both constructor arguments are null, and neither client constructor keeps them.
        webView.setWebViewClient(new MyWebViewClient(null, null));
        webView.setWebChromeClient(new MyChromWebViewClient(null, null));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置不读取缓存
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Software rendering replaces hardware acceleration for this view only.
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        findViewById(R.id.back_btn).setOnClickListener(this);

    }

    /**
     * Both constructors ignore their arguments, so the client holds no state.
     */
    public class MyWebViewClient extends android.webkit.WebViewClient {
        private MyWebViewClient(Object obj) {
        }

        public MyWebViewClient(Object obj, WebClientMarker marker) {
            this(obj);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // http(s) links are followed by the WebView itself, so a redirect adds no history
            // entry that Back would bounce on; any other scheme is dropped.
            return url == null || !isWebUrl(url);
        }

    }

    public class MyChromWebViewClient extends WebChromeClient {
        private MyChromWebViewClient(Object obj) {
        }

        public MyChromWebViewClient(Object obj, ChromeClientMarker marker) {
            this(obj);
        }

        /**
         * For example, 30 shows the bar if it is hidden and sets it to 30, and 100 hides it. The
         * next load then starts below 100 and shows the bar again.
         */
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (newProgress == 100) {
                getProgressBar(ScanWebViewActivity.this).setVisibility(View.GONE);
            } else {
                if (getProgressBar(ScanWebViewActivity.this).getVisibility() == View.GONE) {
                    getProgressBar(ScanWebViewActivity.this).setVisibility(View.VISIBLE);
                }

                getProgressBar(ScanWebViewActivity.this).setProgress(newProgress);
            }

            super.onProgressChanged(webView, newProgress);
        }

    }

}
