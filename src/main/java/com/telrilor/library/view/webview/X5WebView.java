/*
 * Sets up an X5 WebView for hosted pages and exposes one JavaToH5Api per view under the script
 * name nativeApi. Each JavaToH5Api gets its number from a process-wide counter. Native code
 * reaches the page through execJs or execJs2Obj, which build a javascript: URL and post it to the
 * view. Scroll changes go to an optional listener, which is also told when the page is at its
 * bottom or top. The hosting screen must call setActivityWebViewFragment, and forward
 * onActivityResult, for JavaToH5Api to act for it.
 */
package com.telrilor.library.view.webview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import com.telrilor.library.base.BaseFragment;
import com.telrilor.library.event.JsEventMessage;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * H5 容器使用的 X5 WebView：开启 JS，注册 JavaToH5Api（页面通过 window.nativeApi.postMessage(json) 调用原生），
 * 提供原生回调 H5 的 execJs，以及滚动到顶部/底部的监听
 */
public class X5WebView extends WebView {

    /**
     * H5 页面中调用原生的对象名
     */
    public static final String JS_INTERFACE_NAME = "nativeApi";

    /**
     * Shared by all instances. incrementAndGet gives the first view 1 and the next 2, so each
     * JavaToH5Api gets a distinct number, even when views are created on different threads.
     */
    private static final AtomicInteger TAG_SEQUENCE = new AtomicInteger();

    public JavaToH5Api javaToH5Api;

    private OnScrollChangeListenerWebView onScrollChangeListener;

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        javaToH5Api = new JavaToH5Api(TAG_SEQUENCE.incrementAndGet());
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        // Registered in the constructor, before any load call on this view.
        addJavascriptInterface(javaToH5Api, JS_INTERFACE_NAME);
    }

    /**
     * 把所在的页面交给 JavaToH5Api，用于打开页面、申请权限、回调结果
     */
    public void setActivityWebViewFragment(FragmentActivity activity, BaseFragment fragment) {
        javaToH5Api.setWebView(this, activity, fragment);
    }

    public void setOnScrollChangeListener(OnScrollChangeListenerWebView listener) {
        this.onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        // Content height is scaled to view pixels before it is compared with the visible bottom,
        // which is the view height plus the scroll offset. A gap under 1 px counts as the bottom.
        // For example, content 2000 at scale 1.5 is 3000, and height 1200 plus scroll 1800 is also
        // 3000, so onPageEnd is reported. The bottom check comes first, so a page too short to
        // scroll reports onPageEnd, never onPageTop.
        float contentHeight = getContentHeight() * getScale();
        float currentHeight = getHeight() + getWebScrollY();
        if (Math.abs(contentHeight - currentHeight) < 1) {
            // 滚动到底部
            onScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getWebScrollY() == 0) {
            // 滚动到顶部
            onScrollChangeListener.onPageTop(l, t, oldl, oldt);
        }
    }

    /**
     * 调用页面中的 js 方法 fn，参数作为字符串传入
     */
    public void execJs(String fn, String arg) {
        if (fn == null || fn.length() == 0) {
            return;
        }
        // The argument always goes in as one single-quoted string literal. For example, fn onPay
        // with arg it's becomes javascript:onPay('it\'s'). A null or empty fn sends nothing.
        String js = "javascript:" + fn + "(" + quote(arg) + ")";
        loadJs(js);
    }

    /**
     * 以 callback 为方法名、params 为字符串参数回调页面
     */
    public void execJs(JsEventMessage message) {
        if (message == null) {
            return;
        }
        // Both callback and params go through execJs, so a null callback does nothing and null
        // params become an empty string literal.
        execJs(message.callback, message.params);
    }

    /**
     * 以 callback 为方法名回调页面，params（json）作为对象传入
     */
    public void execJs2Obj(JsEventMessage message) {
        if (message == null || message.callback == null || message.callback.length() == 0) {
            return;
        }
        // Unlike execJs, params are inserted without quoting, so they must already be a JavaScript
        // expression such as a JSON object; null or empty becomes {}. For example, callback cb
        // with params {"a":1} runs cb({"a":1}).
        String arg = message.params == null || message.params.length() == 0 ? "{}" : message.params;
        loadJs("javascript:" + message.callback + "(" + arg + ")");
    }

    private void loadJs(final String js) {
        // Posting puts the load on the view's message queue, so callers on any thread can use it,
        // and scripts run in the order they were requested.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }

    /**
     * Escapes only the single quote, backslash, newline and carriage return, the characters that
     * would end or split a single-quoted literal. All other characters are copied as they are.
     * null becomes an empty literal.
     */
    private static String quote(String arg) {
        if (arg == null) {
            return "''";
        }
        StringBuilder builder = new StringBuilder("'");
        for (int i = 0; i < arg.length(); i++) {
            char c = arg.charAt(i);
            switch (c) {
                case '\'':
                    builder.append("\\'");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.append("'").toString();
    }

    /**
     * 页面重新显示时通知页面（页面定义了 pageShow 方法时调用）
     */
    public void pageShow() {
        // The typeof guard makes this do nothing on pages without a global pageShow function, so
        // no script error is raised.
        loadJs("javascript:if(typeof pageShow==='function'){pageShow();}");
    }

    /**
     * 隐藏 CMS 页面自带的标题栏（原生已有标题栏）
     */
    public void hideCmsHeader() {
        // Hides only the first header element in the document, if there is one.
        loadJs("javascript:(function(){var h=document.querySelector('header');if(h){h.style.display='none';}})()");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach JavaToH5Api only if the hosting screen forwards them through this method.
        if (javaToH5Api != null) {
            javaToH5Api.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface OnScrollChangeListenerWebView {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);
    }
}
