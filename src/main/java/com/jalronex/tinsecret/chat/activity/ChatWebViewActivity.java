/*
 * Generic in-app browser for chat links. It loads the "url" extra, and the optional "hideMoreMenu"
 * extra hides the more icon. The toolbar text becomes the page title when each page finishes
 * loading. The more icon opens a popup that copies or shares the page's original URL. Close ends
 * the screen, and back steps through web history before closing.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

/**
 * 聊天 webview
 */
public class ChatWebViewActivity extends AppCompatActivity {

    public ProgressWebView mWebView;
    private Intent mIntent;
    private Bundle mExtras;
    private String mUrl;
    /**
     * Read from the extras in init, which runs before onCreate uses it to set the more icon's
     * visibility.
     */
    private boolean hideMoreMenu = false;
    private boolean isLoading = false;
    /**
     * Assigned at the end of showMenu; the copy and share handlers dismiss it, and they can only
     * be clicked once it exists.
     */
    private PopupWindow mPopupWindow;
    /**
     * 更多操作
     */

    private ImageView ivMoreImg;
    private LinearLayout toolBar;
    private TextView tvClosed;
    private TextView tvbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_webview);
        // Runs before the views are looked up so that mUrl and hideMoreMenu are already set when
        // they are used below.
        init();
        toolBar = (LinearLayout) findViewById(R.id.chat_toolbar);
        mWebView = (ProgressWebView) findViewById(R.id.webview);
        ivMoreImg = (ImageView) findViewById(R.id.more_img);
        // INVISIBLE rather than GONE keeps the icon's space in the toolbar layout.
        ivMoreImg.setVisibility(hideMoreMenu ? View.INVISIBLE : View.VISIBLE);
        tvbackText = (TextView) findViewById(R.id.wv_back_text);
        tvClosed = (TextView) findViewById(R.id.tvClosed);
        WebSettings webSet = mWebView.getSettings();
        webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSet.setSupportMultipleWindows(true);// 设置允许开启多窗口
        webSet.setJavaScriptEnabled(true);
        webSet.setSavePassword(false);
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);
        webSet.setMinimumFontSize(webSet.getMinimumLogicalFontSize());
        webSet.setAllowFileAccess(true);
        webSet.setAllowFileAccessFromFileURLs(false);
        webSet.setAllowUniversalAccessFromFileURLs(false);
        webSet.setTextSize(WebSettings.TextSize.NORMAL);
        webSet.setSupportZoom(true);
        webSet.setDisplayZoomControls(true);
        webSet.setDomStorageEnabled(true);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(mUrl);
        initListener();
    }

    private void initListener() {
        tvClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivMoreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
    }

    @Override
    public void onBackPressed() {
        isLoading = false;
        // Back moves through the page's history and closes only when none is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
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
            if (null == mExtras) {
                finish();
                return;
            }
            mUrl = mExtras.getString("url");
            if (StrUtil.isEmpty(mUrl)) {
                finish();
                // Returning here skips reading hideMoreMenu for an activity that is already
                // finishing.
                return;
            }
            hideMoreMenu = mExtras.getBoolean("hideMoreMenu", false);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 弹出菜单 copy分享
     */
    private void showMenu() {

        try {
            View v = View.inflate(this, R.layout.popup_menu_chat, null);
            /**
             * 复制网址
             */
            v.findViewById(R.id.chatCopy).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // getOriginalUrl gives the address first requested for the current page,
                    // before any redirects.
                    clipboard.setText(mWebView.getOriginalUrl());
                    Toast.makeText(getBaseContext(), R.string.str_copy_done, Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                }
            });
            /**
             * 分享
             */
            v.findViewById(R.id.chatShare).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //系统分享功能 实现,分享可直接分享文本文件
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);
                    share_intent.setType("text/plain");
                    share_intent.putExtra(Intent.EXTRA_TEXT, mWebView.getOriginalUrl());
                    // createChooser lets the user pick any app that accepts plain text, under the
                    // share title.
                    startActivity(Intent.createChooser(share_intent, getString(R.string.share)));
                    mPopupWindow.dismiss();
                }
            });
            // The popup is built by PopupWindowFactory around the menu view, with mWebView as
            // anchor, top-right gravity, and 12 dp and the toolbar height as the two offsets. Any
            // failure here is only printed, so no menu appears.
            mPopupWindow = PopupWindowFactory.getPopupWindowAtLocation(v, mWebView, Gravity.TOP | Gravity.RIGHT, UIUtils.dip2Px(12), toolBar.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null == url) return false;

            try {
                // Non-http schemes (https passes) go to an outside app through a browsable VIEW
                // intent with component and selector cleared. Returning true stops the WebView
                // loading them, and it also returns true when no app can take the link.
                if (!url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
            return false;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoading = true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // An empty title keeps the previous toolbar text instead of blanking it.
            if (!StrUtil.isEmpty(title)) {
                tvbackText.setText(title);
            }
            isLoading = false;
        }
    }
}
