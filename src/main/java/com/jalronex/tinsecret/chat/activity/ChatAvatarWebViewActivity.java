/*
 * Shows a web page whose address arrives under the "url" extra, inside a ProgressWebView below a
 * toolbar. init reads the URL before the WebView is configured and loaded, and calls finish when
 * there are no extras or the URL is empty. MyWebViewClient keeps http and https links in the same
 * view, hands other schemes to the system as view intents, and tracks isLoading between page start
 * and finish. Back walks the WebView history when it can, and onDestroy tears the view down.
 */
package com.jalronex.tinsecret.chat.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.factory.PopupWindowFactory;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.view.ProgressWebView;

public class ChatAvatarWebViewActivity extends ChatBaseActivity {

    public ProgressWebView mWebView;
    private LinearLayout toolBar;
    private TextView tvbackText;
    private TextView tvClosed;
    private ImageView ivMoreImg;
    private PopupWindow mPopupWindow;
    private Intent mIntent;
    private boolean isLoading = false;
    private String mTitle;
    private String mUrl;
    private Bundle mExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_avatar_webview);
        // init must run before loadUrl because it is what fills mUrl.
        init();
        toolBar = findViewById(R.id.chat_toolbar);
        mWebView = findViewById(R.id.webview);
        ivMoreImg = findViewById(R.id.more_img);
        // The more button is kept in the layout but hidden, so the copy and share menu is never
        // offered from it.
        ivMoreImg.setVisibility(View.INVISIBLE);
        tvbackText = findViewById(R.id.wv_back_text);
        tvClosed = findViewById(R.id.tvClosed);

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // Local file access is turned off for pages shown here.
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setUseWideViewPort(false);
        // A cached copy is used when present, even if stale, and the network is only hit
        // otherwise.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        // Images are blocked while the page loads and unblocked in onPageFinished, so text renders
        // first.
        mWebSettings.setBlockNetworkImage(true);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.loadUrl(mUrl);
        initListener();
        tvbackText.setText(R.string.str_chat_userInfo);
    }

    private void initListener() {
        tvClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null URL returns false, leaving the WebView to handle it itself.
            if (url == null) {
                return false;
            }
            try {
                // 自定义Scheme的跳转
                if (!url.startsWith("http")) {
                    // Any URL not starting with "http" (https included) is sent out as a browsable
                    // view intent; clearing component and selector leaves resolution to the
                    // system's browsable filters, and returning true stops the WebView from
                    // loading it.
                    Uri uri = Uri.parse(url);
                    Intent scheme = new Intent(Intent.ACTION_VIEW, uri);
                    scheme.addCategory(Intent.CATEGORY_BROWSABLE);
                    scheme.setComponent(null);
                    scheme.setSelector(null);
                    startActivity(scheme);
                    return true;

                }
            } catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                // No app for the scheme makes startActivity throw; returning true here still keeps
                // the WebView from trying to load the URL itself.
                return true;
            }
            // 加载新的URL
            // http(s) links open in this same WebView, not an external browser.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Re-enables the images blocked in onCreate once the page has finished.
            mWebView.getSettings().setBlockNetworkImage(false);
            isLoading = false;
        }

    }

    @Override
    public void onBackPressed() {//返回点击事件
        isLoading = false;
        // Back first steps through pages visited inside the WebView and only closes the screen
        // when there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Child views are removed before destroy, and the field is nulled so the reference is
            // not used after teardown.
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebView = null;
        }
    }

    public void init() {
        try {
            mIntent = getIntent();
            mExtras = mIntent.getExtras();
            if (mExtras == null) {
                finish();
                return;
            }
            // The caller must pass the page address under the "url" key.
            mUrl = mExtras.getString("url");
            if (StrUtil.isEmpty(mUrl)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Builds a popup with copy and share actions for the page's original URL and places it at the
     * top right of the WebView, 12 dp in and one toolbar height down.
     */
    private void showMenu() {
        try {
            @SuppressLint("InflateParams") View popView = View.inflate(this, R.layout.popup_menu_chat, null);
            popView.findViewById(R.id.chatCopy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the original URL of the current page, not the address of any later
                    // redirect.
                    cm.setText(mWebView.getOriginalUrl());
                    Toast.makeText(getBaseContext(), getString(R.string.str_copy_done), Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                }
            });
            popView.findViewById(R.id.chatShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the URL as plain text through the system chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mWebView.getOriginalUrl());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    mPopupWindow.dismiss();
                }
            });
            mPopupWindow = PopupWindowFactory.getPopupWindowAtLocation(popView, mWebView, Gravity.TOP | Gravity.RIGHT, UIUtils.dip2Px(12), toolBar.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
