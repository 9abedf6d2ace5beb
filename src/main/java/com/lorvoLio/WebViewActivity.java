/*
 * Shows a web page whose address comes from the launching intent, with a progress bar and back
 * navigation through page history. onCreate sets up the WebView and its settings, then
 * loadUrlFromIntent reads "web_url", adds an http prefix when the scheme is not http or https, and
 * loads it. MyWebViewClient keeps http and https links inside the WebView, and
 * MyChromWebViewClient drives the progress bar. onDestroy clears the WebView's stored data, then
 * destroys it.
 */
package com.lorvoLio;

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
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberio.sdk.common.Constants;
import com.jalronex.tinsecret.R;

public class WebViewActivity extends Activity implements View.OnClickListener {

	private final String TAG = WebViewActivity.class.getSimpleName();
	private WebView webView;
	private ImageView back_btn;
	private String url = "http://www.scan-vendor.example";
	private TextView titleView;
	private ProgressBar progressBar;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case 1:
			
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_webview_view);
		initViews();
		loadUrlFromIntent();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Form data, history, the cache including disk files, SSL choices and find matches are
		// cleared first, because the WebView can't be used after destroy.
		if(webView !=null){
			webView.clearFormData();
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearSslPreferences();
			webView.clearMatches();
			webView.destroy();
		}
	}
	private void initViews() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyChromWebViewClient());

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptEnabled(true);							//打开js支持
		setting.setJavaScriptCanOpenWindowsAutomatically(true);		//是否允许js代码执行js打开新的窗口
		setting.setAllowFileAccess(false);							//是否支持访问文件
		setting.setAppCacheEnabled(false);							//应用缓存存储
		// A wide viewport together with overview mode makes pages follow their viewport meta tag
		// and start zoomed out to fit the screen width.
		setting.setUseWideViewPort(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setLoadWithOverviewMode(true);						// 缩放至屏幕的大小
		setting.setDomStorageEnabled(true);							//DOM Storage
		setting.setSupportZoom(false);								//是否支持缩放
		setting.setBuiltInZoomControls(false);						//不启用内置缩放设置
		
		// setLayerType only exists from Honeycomb on, so the version check keeps older devices
		// from calling it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Back first steps back through page history and closes the screen only when there is
			// no history left.
			if(webView.canGoBack()){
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
		// The hardware back key works the same way and returns true when it was consumed. Any
		// other key, and back after finish(), returns false without calling super.onKeyDown.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(webView.canGoBack()){
				webView.goBack();
				return true;
			}else{
				finish();
			}
			
		}
			
		return false;
	}

	/**
	 * 载入网址
	 */
	private void loadUrlFromIntent() {
		int decodeType = Constants.DECODE_TYPE;
		url = getIntent().getStringExtra("web_url");
		if(url != null && url.length() > 0){
			if(!isHttpUrl(url)){
				url = "http://" + url;
			}
			webView.loadUrl(url);
		}
		
	}

	private static boolean isHttpUrl(String value) {
		String scheme = Uri.parse(value.trim()).getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}

	private class MyChromWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value shows the bar again if it was hidden and
			// sets it to that value, e.g. 40.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}


	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load http and https links itself; for any other
			// scheme it returns true, so the WebView does not load the link and nothing else here
			// handles it.
			return !isHttpUrl(url);
		}

	}
}
