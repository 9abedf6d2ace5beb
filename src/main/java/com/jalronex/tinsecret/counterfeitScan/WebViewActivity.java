package com.jalronex.tinsecret.counterfeitScan;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberio.decode.configuration.Constants;
import com.jalronex.tinsecret.R;

/**
 * 查询码的WebView页面
 */
public class WebViewActivity extends Activity  implements View.OnClickListener{
    private final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * 返回按钮
     */
    private ImageView back_btn;

    /**
     * 加载网页的Webview
     */
    private WebView webView;

    /**
     * 网页标题显示TextView
     */
    private TextView titleView;

    /**
     * 做为网页加载进度提示的progressbar
     */
    private ProgressBar progressBar;

    /**
     * 网址
     */
    private String webUrl = "www.sun-tech.cn";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_webview_view);
        initViews();
        loadWebUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView != null) {
            // Form data, history, cache, SSL choices and find matches are cleared first; destroy
            // must come last because the WebView can't be used after it.
            webView.clearFormData();
            webView.clearHistory();
            webView.clearCache(true);
        	webView.clearSslPreferences();
            webView.clearMatches();
            webView.destroy();
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:

                    break;
            }
        }
    };
    /**
     * 初始化
     *
     */
    private void initViews() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);

        // Both clients are set before loadWebUrl runs, so the first page already uses them.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyChromWebViewClient());
        
        //滚动条
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
		
		//是否启用JS脚本
		 webSettings.setJavaScriptEnabled(true);
		//加载
		webSettings.setJavaScriptEnabled(true); // 设置WebView是否支持JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        // file: URLs are refused, so only network pages are shown.
        webSettings.setAllowFileAccess(false); // 设置是否允许WebView使用File协议
        webSettings.setAppCacheEnabled(false); // 是否使用缓存
        webSettings.setUseWideViewPort(true); //使用页面的宽度屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局


        //使用同宽
        webSettings.setLoadWithOverviewMode(true);
        //dom存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);//隐藏下缩放框
        //缩放
        webSettings.setBuiltInZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later the WebView draws in a software layer instead of with hardware
            // acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }



        back_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // Moves back one page while history exists and closes the screen only from the
                // first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                }else{
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key follows the same rule as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
            	webView.goBack();
    		    return true;
    		}else{
    			finish();
    		}
        }
        return false;
    }



    /**
     * 加载url
     *
     */
    private void loadWebUrl() {
        int re = Constants.DECODE_TYPE;
        Intent mIntent = getIntent();
        webUrl = mIntent.getStringExtra("web_url");
        // A missing or empty extra loads nothing, which leaves the WebView blank.
        if (webUrl != null&&webUrl.length()>0) {
            if (!isHttpUrl(webUrl)) {
                webUrl = "http://" + webUrl;
            }

            webView.loadUrl(webUrl);
        }
    }

    private static boolean isHttpUrl(String url) {
        // Case-insensitive comparison of the first 7 or 8 characters; a shorter string fails both
        // and returns false.
        return url.regionMatches(true, 0, "http://", 0, 7)
                || url.regionMatches(true, 0, "https://", 0, 8);
    }
    /**
     * WebViewClient(处理跳转)
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // true cancels the load, so links with any scheme other than http or https are
            // dropped, while http and https links load in this WebView.
            return !isHttpUrl(url);
        }
    };

    /**
     * WebChromeClient(加载进度)
     */
    private class MyChromWebViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // The bar hides at 100 and shows again when a new load reports lower progress.
            if (newProgress == 100) {//进度为最大值，隐藏
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }
    };
}
