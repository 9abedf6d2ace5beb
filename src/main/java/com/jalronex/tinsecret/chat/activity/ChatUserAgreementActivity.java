/*
 * Shows the chat user agreement page named by the "url" extra in a WebView and handles the user's
 * accept or refuse choice. The accept button stays disabled for a 15-second countdown. Accepting
 * sends a PUT to CHAT_SWITCH with the user id and type 1. When the reply has status true and data
 * code "10000", the code fires a "ChatOpen" event, stores chatOpen as "1", closes this screen and
 * opens ChatMainActivity. Refusing stores "checkBtn" as "chat" and closes. If the main page fails
 * to load, an error layout with a refresh action replaces the web view.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.view.ProgressWebView;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import org.json.JSONObject;

/**
 * 聊天用户协议
 */
public class ChatUserAgreementActivity extends BaseActivity {

    private static final String TAG = "ChatUserAgreementActivi";
    public ProgressWebView mWebView;
    private Intent mIntent;
    private Bundle mExtras;
    private String mUrl;
    /**
     * Set true in onPageStarted and false in onPageFinished and on back press.
     */
    private boolean isLoading = false;

    private Button tvAgreement;
    private TimeCount timeCount;

    private LinearLayout error_layout;

    private TextView refresh_now_text;
    private Button tvRefuse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_agreement);
        // init must run before loadUrl because it fills mUrl from the intent extras.
        init();
        mWebView = (ProgressWebView) findViewById(R.id.webview);
        tvRefuse = (Button) findViewById(R.id.tvRefuse);
        tvAgreement = (Button) findViewById(R.id.tvAgreement);
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        refresh_now_text = (TextView) findViewById(R.id.refresh_now_text);
        // 15000 ms total with 1000 ms ticks: onTick runs about once a second showing whole seconds
        // left, and onFinish re-enables the button.
        timeCount = new TimeCount(15000, 1000);
        WebSettings webSet = mWebView.getSettings();
        webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSet.setSupportMultipleWindows(true);// 设置允许开启多窗口
        webSet.setJavaScriptEnabled(true);
        webSet.setSavePassword(false);
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);
        webSet.setMinimumFontSize(webSet.getMinimumLogicalFontSize());
        // File access is allowed, but pages loaded from file URLs may not read other files or
        // reach other origins.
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
        // The accept button is disabled from the first onTick on, so it cannot be used during the
        // countdown.
        timeCount.start();
    }

    private void initListener(){

        tvRefuse.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                StoreHelper storeHelper =    new StoreHelper(ChatUserAgreementActivity.this);
                // Records that the refusal came from the chat agreement, then closes without
                // calling the server.
                storeHelper.setString("checkBtn", "chat");

                ChatUserAgreementActivity.this.finish();
            }
        });
        tvAgreement.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                try {
                    RequestParams params = new RequestParams();
                    params.put("userId", getUid());
                    params.put("type", "1");
                    // userId and type=1 are sent twice: in the query string built here and in the
                    // request params.
                    StringBuffer buffer = new StringBuffer(UrlUtils.CHAT_SWITCH).append("?")
                            .append("userId=").append(getUid())
                            .append("&")
                            .append("type=").append("1");
                    CommonOkHttpClient.sendRequest(
                            CommonRequest.createPutRequest(buffer.toString(), params, ChatUserAgreementActivity.this),
                            new CommonJsonCallback(
                            new DisposeDataHandle(
                                    new DisposeDataListener() {
                                        @Override
                                        public void onSuccess(Object responseObj) {
                                            LogUtils.i("chatSwitch=", "success------>" + responseObj.toString());
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                                // All three checks must pass: status present and
                                                // true, data present, and data.code equal to
                                                // "10000". Any other reply leaves the screen open
                                                // with nothing shown.
                                                if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                                                    if (jsonObject.has("data")
                                                            && "10000".equals(jsonObject.getJSONObject("data").getString("code"))) {
                                                        /** 回调 */
                                                        JSONObject json = new JSONObject();
                                                        // The "ChatOpen" event and the stored "chatOpen"
                                                        // value both carry "1", the same value
                                                        // ChatOpenActivity tests for the opened text.
                                                        json.put("chatOpen", "1");
                                                        EventProcessor.getInstance().handleEvent("ChatOpen", json);
                                                        BaseActivity.storeHelper.setString("chatOpen", "1");
                                                        // startActivity still works after finish because the
                                                        // activity stays a valid context until it is
                                                        // destroyed.
                                                        ChatUserAgreementActivity.this.finish();
                                                        Intent in =new Intent(ChatUserAgreementActivity.this, ChatMainActivity.class);
                                                        startActivity(in);
                                                    }
                                                }
                                            }catch (Exception e){
                                                Log.e(TAG, "chatSwitch: ", e);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Object responseObj) {
                                            // A failure is only logged, and the accept button
                                            // stays enabled so the user can try again.
                                            LogUtils.i("chatSwitch=", "fail------>" + responseObj.toString());
                                        }
                                    }
                            )));
                } catch (Exception e) {
                    Log.e(TAG, "chatSwitch: ", e);
                }
            }
        });

        refresh_now_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorRefresh();
            }
        });
    }


    @Override
    public void onBackPressed() {
        isLoading = false;
        // Back steps through the page's own history first and closes only when there is nothing to
        // go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops later ticks from touching tvAgreement after the activity is
        // gone.
        if (null != timeCount) {
            timeCount.cancel();
        }
        if (null != mWebView) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field makes errorRefresh's null check skip reloading after destroy.
            mWebView = null;
        }
    }

    public void init() {
        try {
            mIntent = getIntent();
            mExtras = mIntent.getExtras();
            // Without extras there is no address to load, so the screen closes.
            if (null == mExtras) {
                finish();
                return;
            }
            mUrl = mExtras.getString("url");
            if (StrUtil.isEmpty(mUrl)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private class MyWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null == url) return false;
            try {
                // Any scheme not starting with "http" (https passes too) goes to an outside app
                // through a browsable VIEW intent. Component and selector are cleared so the
                // intent resolves only by action, category and data. Returning true keeps the
                // WebView from loading it, and if no app can take it the exception path also
                // returns true.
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
            isLoading = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures swap in the error layout; failed sub-resources such as
            // images leave the page shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                error_layout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
            LogUtils.i("webview=", "webError1111111");
            // On API 23 and up the request-based overload handles errors, so this older callback
            // returns without changing the views.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            error_layout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    private void errorRefresh() {
        // Reloads only when an address exists and the web view has not been destroyed, restoring
        // the web view that the error callbacks hid.
        if (!TextUtils.isEmpty(mUrl) && mWebView != null) {
            error_layout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mUrl);
        }
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {//参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                tvAgreement.setEnabled(false);
                // The seconds use integer division, e.g. 14500 ms left shows "(14s)".
                tvAgreement.setText(getResources().getString(R.string.chat_agreement) + "(" + millisUntilFinished / 1000 + "s)");
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "onTick: ", e);
            }
        }

        @Override
        public void onFinish() {
            try {
                tvAgreement.setEnabled(true);
                tvAgreement.setText(R.string.chat_agreement);
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "onFinish: ", e);
            }
        }
    }


}
