/*
 * Shows a web page in an embedded WebView, taking the address from the "web_url" intent extra,
 * with a title, a load progress bar and a back button. initViews sets up the WebView and its two
 * clients before loadPageFromIntent loads the address. The hardware back key steps back through
 * web history before the screen closes.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;

public class WebViewActivity extends Activity implements View.OnClickListener {
	private final String tag = WebViewActivity.class.getSimpleName();

	/**
	 * 返回按钮
	 */
	private ToggleButton backButton;
	private ProgressBar progressBar;
	private WebView webView;
	private TextView titleView;

	/**
	 * This default is always replaced in loadPageFromIntent by the extra, even when the extra is
	 * null.
	 */
	private String url = "http://www.vendor.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sdk_webview_view);

		initViews();

		loadPageFromIntent();
	}

	/**
	 * 加载页面
	 */
	private void loadPageFromIntent() {
		// The title depends only on the global decode type, not on the address.
		if (Constants.DECODE_TYPE == Constants.DECODE_TYPE_ZBAR) {
			titleView.setText(getString(R.string.string_qrcode));
		} else {
			titleView.setText(getString(R.string.string_product_info));
		}

		Intent intent = getIntent();
		url = intent.getStringExtra("web_url");
		// With no address, the WebView stays blank, but the title is still set.
		if (url == null || url.length() <= 0) {
			return;
		}
		
		if (!url.matches("(?i)https?:.*")) {
			url = "http://" + url;
		}
		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cache, history and form data are cleared before destroy, so nothing from this page is
		// left for the next WebView in the app.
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
		// While the WebView has history, back goes to the previous page and the key is consumed.
		// On the first page the activity finishes, and false is returned as it is for every other
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return false;
	}

	public class SafeWebViewClient extends WebViewClient {

		/**
		 * The private constructor means only this activity creates the clients.
		 */
		private SafeWebViewClient() {}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书校验失败时不继续加载
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load every link itself instead of passing it to
			// another app.
			return false;
		}

	}

	public static ProgressBar getProgressBar(WebViewActivity param) {
		return param.progressBar;
	}

	public class ProgressChromeClient extends WebChromeClient {

		private ProgressChromeClient() {}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value shows the bar again and sets its progress,
			// so it returns for each new page load.
			if (newProgress == 100) {
				getProgressBar(WebViewActivity.this).setVisibility(View.GONE);
			} else {
				if (getProgressBar(WebViewActivity.this).getVisibility() == View.GONE) {
					getProgressBar(WebViewActivity.this).setVisibility(
							View.VISIBLE);
				}
				getProgressBar(WebViewActivity.this).setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private void initViews() {
		backButton = (ToggleButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);

		// Both clients are inner classes of this activity, which lets them reach progressBar.
		webView.setWebViewClient(new SafeWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		
		
		settings.setAppCacheEnabled(false);
		
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			
		settings.setLoadWithOverviewMode(true);
		

		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);

		// Software rendering is set for this whole view.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			finish();
		}
	}
}
