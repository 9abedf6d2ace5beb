/*
 * Shows a web page inside a fragment and connects it to native screens. initView sets up the web
 * view, its settings and its two clients, then reads the start address from the arguments and
 * passes it to setUrl, which builds a custom user agent and loads the page. Page navigations go
 * through MyWebViewClient: http links load in place or open on a new page, and app-scheme links go
 * to native screens. MyWebChromeClient records each received title in titleHistory and drives the
 * progress bar, full-screen video and file picking, while onPageFinished keeps shown addresses in
 * urls so getUrl and refreshPage reuse the latest one. Load failures swap the refresh layout for
 * an error view; EventBus events, network recovery and visibility changes reload the page or
 * rebuild the user agent.
 */
package com.telrilor.library.commons.web;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.api.PublicApi;
import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.commons.bean.community.CommunityUser;
import com.telrilor.library.commons.bean.homepager.PageInfoBean;
import com.telrilor.library.commons.bean.mediaselector.MediaInfo;
import com.telrilor.library.commons.bean.share.ShareBean;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.common.CommonActivity;
import com.telrilor.library.commons.common.CommonFragment;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.commons.service.IMChatService;
import com.telrilor.library.config.RunningEnv;
import com.telrilor.library.event.WebViewEvent;
import com.telrilor.library.helper.LoadErrorHelper;
import com.telrilor.library.net.RetrofitManager;
import com.telrilor.library.net.rx.RxManager;
import com.telrilor.library.net.rx.RxObservableListener;
import com.telrilor.library.utils.FileUtils;
import com.telrilor.library.utils.GsonUtils;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.NetUtils;
import com.telrilor.library.utils.StringUtils;
import com.telrilor.library.utils.ToastLibUtils;
import com.telrilor.library.view.dialog.SheetDialog;
import com.telrilor.library.view.webview.JavaToH5Api;
import com.telrilor.library.view.webview.X5WebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WebView fragment
 */
@Route(path = "/library/WebViewFragment")
public class WebViewFragment extends CommonFragment {

    /**
     * Supplies the layout whose ids initView looks up: webview, sr_web_refresh, flVideoContainer
     * and progress.
     */
    @Override
    public int bindLayout() {
        return R.layout.lib_fragment_webview;
    }

    /**
     * Prefix for most log tags written here. It is a public static, non-final field, so all
     * instances share one value.
     */
    public static String Tag_Name = "WebViewFragment";
    /**
     * Address passed through setUrl. For an app-scheme link it holds the extracted URL value, not
     * the link itself. Flag events and getShareInfoBean read it, while refreshPage prefers the
     * latest finished page in urls.
     */
    protected String loadUrl;

    /**
     * Empty input is ignored and keeps the previous address. Any exception, such as one from
     * extracting the key, is printed and swallowed.
     */
    public void setUrl(String loadUrl) {
        try {
            if (TextUtils.isEmpty(loadUrl)) {
                return;
            }
            // For an app-scheme link, the address to load is the value under the URL key, as
            // JumpUtils extracts it.
            if (loadUrl.startsWith("tinsecretapp://")) {
                this.loadUrl = JumpUtils.getUrlBeanUpperCaseKey(loadUrl, "URL");
            } else {
                this.loadUrl = loadUrl;
            }
            // Loading waits until the web view exists. Called before initView, this only stores
            // the address.
            if (webView != null) {
                // The user agent is rebuilt before each load, so the page gets the current login
                // token and network type.
                setUa();
                loadUrl(this.loadUrl, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigations caught by the client open in a new web activity when isLoadH5OnNewPage is set;
     * every other call loads in this view. The share lookup runs afterwards either way, and a
     * failure there is caught so it never undoes the load.
     */
    private void loadUrl(String url, boolean isShouldOverrideUrlLoading) {

        if (isShouldOverrideUrlLoading && isLoadH5OnNewPage) {
            JumpUtils.toWebActivity(getActivity(), url);
        } else {
            webView.loadUrl(url);
        }

        try {
            getShareInfo(url);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Client-side twin of loadUrl. Its result goes back from shouldOverrideUrlLoading: true means
     * the link went to a new activity and this view must not follow it; false lets the web view
     * load the link itself. The share lookup runs first in both cases.
     */
    private boolean loadHtmlUrl(String url, boolean isShouldOverrideUrlLoading) {


        try {
            getShareInfo(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isShouldOverrideUrlLoading && isLoadH5OnNewPage) {
            JumpUtils.toWebActivity(getActivity(), url);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the last path segment before .html from a page under the view/h5 path. For example, an
     * address ending in /view/h5/abc.html gives abc. Any other address, including null, gives an
     * empty string. So does one where .html comes before the last slash, because that substring
     * throws and the catch returns empty.
     */
    private static String getCmsId(String url) {
        String cmsId = "";
        try {
            if (!TextUtils.isEmpty(url)) {
                if (url.contains(".shop.example/view/h5/")) {
                    if (url.contains(".html")) {
                        String suffix = ".html";
                        cmsId = url.substring(url.lastIndexOf("/") + 1, url.indexOf(suffix));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return cmsId;
    }

    /**
     * Prefers the last entry in urls, which onPageFinished keeps as the most recently finished
     * page. Before any page finishes, it falls back to loadUrl.
     */
    public String getUrl(){
        String url=loadUrl;
        if (urls!=null&&urls.size()>0){
            url=urls.get(urls.size()-1);
        }
        return url;
    }

    /**
     * Requests page info only for addresses that yield a page id; every other address makes no
     * request. Failures while building the request are printed and ignored.
     */
    private void getShareInfo(String url) {

        try {
            String cmsId = getCmsId(url);
            if (!TextUtils.isEmpty(cmsId)) {

                // The request is registered with RxManager, and the listener below gets the result
                // on its onNext.
                RxManager.getInstance().addObserver(RetrofitManager.getApiService(PublicApi.class).getPageInfoByPageId(cmsId)
                        , new RxObservableListener<BaseResponse<PageInfoBean>>(null) {

                            @Override
                            public void onNext(BaseResponse<PageInfoBean> result) {
                                super.onNext(result);
                                try {
                                    if (result != null) {
                                        // The share fields are used only when the code is the
                                        // string 0 and both data and pageInfo are present. Any
                                        // other response is dropped silently.
                                        if ("0".equals(result.code)) {
                                            if (result.data != null) {
                                                if (result.data.pageInfo != null) {
                                                    // Built from the page info fields. The loaded url
                                                    // still goes along as the key handed to the host
                                                    // activity.
                                                    ShareBean shareBean = ShareBean.getShareBean(result.data.pageInfo.previewUrl, result.data.pageInfo.shareDesc, result.data.pageInfo.shareTitle, result.data.pageInfo.shareImg);
                                                    setShareContent(url, shareBean);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a WebViewActivity host receives the share content. With any other host, or no host, the
     * call does nothing.
     */
    public void setShareContent(String url, ShareBean shareBean) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).setShareContent(url, shareBean);
            }
        }
    }

    /**
     * Pairs the newest received title with loadUrl and a fixed image. With no title recorded yet,
     * get(-1) throws; that is caught and gives null, so callers must handle a null bean.
     */
    public ShareBean getShareInfoBean() {

        try {
            String title = titleHistory.get(titleHistory.size() - 1);
            return ShareBean.getShareBean(loadUrl, null, title, "https://static.shop.example/files/guide/image/1581321160783_9387.png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true when the web view went back one page. Returns false when there is no history,
     * or when the check throws because the view is missing. At the start of history it asks the
     * listener to finish instead of going back.
     */
    public boolean canBack() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (loadListener != null) {
                    loadListener.finish();
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Going back drops the newest title and reports the one before it, which matches only
            // while each history entry added exactly one title. Removing from an empty list throws
            // here, and that is ignored.
            titleHistory.remove(titleHistory.size() - 1);
            if (loadListener != null) {

                loadListener.loadFinish(titleHistory.get(titleHistory.size() - 1));
            }
        } catch (Exception e) {

        }
        return true;
    }

    public X5WebView getWebView() {
        return webView;
    }


    /**
     * Calls pageShow on each resume. If the last unmatched app link was the login link and the
     * user comes back still logged out, this calls finish.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            webView.pageShow();
            if (shouldLogin) {
                if (!GlobalUser.INSTANCE.isLogin()) {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When the network returns, the page reloads only if the error view is up. A page that loaded
     * fine is left as it is.
     */
    @Override
    public void netWorkChange(boolean hasNet) {
        super.netWorkChange(hasNet);
        if (hasNet) {
            if (isLoadErrorPage) {
                refreshPage();
            }
        }
    }

    /**
     * initView starts with pull-to-refresh off, so it stays off until a caller enables it; this
     * must not run before initView has found the layout.
     */
    public void refreshEnable(boolean enable) {
        sr_web_refresh.setEnabled(enable);
    }

    /**
     * One entry per title the page reports, in arrival order, repeats included. canBack pops from
     * the end and getShareInfoBean reads the end.
     */
    private List<String> titleHistory = new ArrayList<>();

    private X5WebView webView;
    private WebSettings webSettings;
    private SmartRefreshLayout sr_web_refresh;
    private FrameLayout flVideoContainer;
    /**
     * True only when the last app link handled by the final branch was the login link, compared
     * ignoring case. onResume reads it.
     */
    private boolean shouldLogin = false;
    private boolean isBack = false;
    private ProgressBar progress;


    /**
     * Distinct addresses of finished pages, ordered by when each last finished. The last one is
     * the current page for getUrl.
     */
    private List<String> urls = new ArrayList<>();

    @Override
    public void initView(View mainView) {
        dotschema = "tinsecretapp://h5";
        // Registered here and unregistered in onDestroyView, so flag events reach only a fragment
        // whose view is alive.
        EventBus.getDefault().register(this);
        webView = (X5WebView) mainView.findViewById(R.id.webview);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sr_web_refresh = (SmartRefreshLayout) mainView.findViewById(R.id.sr_web_refresh);
        flVideoContainer = (FrameLayout) mainView.findViewById(R.id.flVideoContainer);
        progress = (ProgressBar) mainView.findViewById(R.id.progress);
        webView.setActivityWebViewFragment(getActivity(), this);
        // 隐藏滚动条
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);
            webView.getX5WebViewExtension().setVerticalScrollBarEnabled(false);
        }

        // Kept in a field because setUa rewrites the user agent on these settings later; setUa
        // returns early while this is still null.
        webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Cache, database and geolocation data go into app-private directories; mode 0 is
        // Context.MODE_PRIVATE.
        String appCachePath = getActivity().getDir("appcache", 0).getPath();
        // 设置应用缓存的路径
        webSettings.setAppCachePath(appCachePath);
        //设置数据库路径
        webSettings.setDatabasePath(getActivity().getDir("databases", 0).getPath());
        // 设置数据库是否启用
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否启用地理定位
        webSettings.setGeolocationEnabled(true);
        String gpsDir = getActivity().getDir("geolocation", 0).getPath();
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(gpsDir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Remote debugging of page content is on only when the application flags mark the build as
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The stock user agent is captured once, before any change. Each setUa call then appends
        // to this original string, so suffixes never stack.
        userAgentString = webSettings.getUserAgentString();


        refreshEnable(false);

        sr_web_refresh.setEnableLoadMore(false);


        sr_web_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshPage();
            }
        });


        FragmentActivity activity = getActivity();

        // The host activity gets scroll callbacks only if it implements the listener interface.
        if (activity instanceof X5WebView.OnScrollChangeListenerWebView) {
            webView.setOnScrollChangeListener((X5WebView.OnScrollChangeListenerWebView) activity);
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // The URL argument takes priority. Otherwise url_body is read and, when it carries a URL
        // key, that value replaces it. If the extraction throws, initView returns at once, so no
        // page loads and the long-press listener below is never set.
        String url = getArguments().getString("URL");
        isLoadH5OnNewPage = getArguments().getBoolean("isLoadH5OnNewPage");


        if (TextUtils.isEmpty(url)) {
            url = getArguments().getString("url_body");
            try {
                String url_body_ = JumpUtils.getUrlBeanUpperCaseKey(url, "URL");
                if (!TextUtils.isEmpty(url_body_)) {
                    url = url_body_;
                }
            } catch (Exception e) {
                return;
            }
        }
        if (!StringUtils.isEmpty(url)) {
            setUrl(url);
        }

        // A long press on an image, plain or inside a link, opens the save sheet. Any other target
        // returns false, so default handling goes on.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                }
                int type = hitTestResult.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 获取长按的图片的路径
                    String saveImgUrl = hitTestResult.getExtra();
                    LogUtilsLib.d("WebViewFragment", saveImgUrl);

                    savePicDialog(saveImgUrl);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Does nothing for an empty address or a finishing activity. Saving is always offered.
     * Forwarding and collecting are added only for a logged-in user.
     */
    public void savePicDialog(String imgUrl) {


        try {
            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            SheetDialog.Builder builder = new SheetDialog.Builder(getContext())


                    .addSheet("保存到手机", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FileUtils.downloadPicture(getContext(), imgUrl);

                        }
                    });

            if (GlobalUser.INSTANCE.isLogin()) {
                builder.addSheet("转发给好友", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The chat service is looked up by route path for each tap. It
                                // gets 101 and the image address, and both login callbacks are
                                // left empty.
                                IMChatService service = (IMChatService) ARouter.getInstance().build("/app/IMChatServiceImpl").navigation();
                                service.transmit(getContext(), 101, imgUrl, new IMChatService.CallBackListener() {
                                    @Override
                                    public void onLoginSuccess() {

                                    }

                                    @Override
                                    public void onLoginFail(String msg) {

                                    }
                                });

                            }
                        });
                builder.addSheet("收藏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                IMChatService service = (IMChatService) ARouter.getInstance().build("/app/IMChatServiceImpl").navigation();

                                service.collectionForUser(getContext(), 101, GlobalUser.INSTANCE.getMemberId(), CommunityUser.getInstanceMySelf(), System.currentTimeMillis(), imgUrl, new IMChatService.CallBackListener() {
                                    @Override
                                    public void onLoginSuccess() {

                                    }

                                    @Override
                                    public void onLoginFail(String msg) {

                                    }
                                });

                            }
                        });
            }


            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes page navigations. tel links go to an ACTION_VIEW intent, http links go through
     * loadHtmlUrl, and app-scheme links go to native screens or close this one.
     */
    public class MyWebViewClient extends WebViewClient {

        /**
         * Returns true in every case except an http link that loadHtmlUrl keeps in this view. So
         * tel links, app links containing logout and any other scheme are all consumed without
         * loading. The app-scheme branches are tested in order with contains. A link holding
         * goback anywhere closes the page first, and one containing both share and shoppingCar
         * stops at the share branch, which does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView clientwebView, String url) {

            LogUtilsLib.e(Tag_Name + "postMessage", "shouldOverrideUrlLoading:" + url);

            if (url.startsWith("tel")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http")) {


                // Links carrying launchMiniProgramReq go to JavaToH5Api instead of loading.
                if (url.contains("launchMiniProgramReq")) {
                    JavaToH5Api.toWxMiniProgramByUrl(getActivity(), url);
                    return true;
                }
                return loadHtmlUrl(url, true);
            } else if (url.startsWith("tinsecretapp://") && !url.contains("logout")) {
                if (url.contains("goback")) {
                    finish();

                } else if (url.contains("picchoose")) {
                    try {
                        webView.javaToH5Api.getCamera(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("tinsecretapp://myhome")) {

                    // The home links open the main page with a different entry key placed under
                    // CommonActivity.Index_Tag.
                    Bundle b = new Bundle();
                    b.putString(CommonActivity.Index_Tag, "lyf://userCenter");
                    JumpUtils.toActivity("tinsecretapp://mainpage", b);

                } else if (url.contains("tinsecretapp://home")) {
                    Bundle b = new Bundle();
                    b.putString(CommonActivity.Index_Tag, "lyf://mainPage");
                    JumpUtils.toActivity("tinsecretapp://mainpage", b);
                } else if (url.contains("share")) {

                } else if (url.contains("addCartSuccess")) {//加入购物车成功
                } else if (url.contains("shoppingCar")) {//加入购物车成功后点击去购物车
                    JumpUtils.toActivity("tinsecretapp://shoppingcar");
                } else if (url.contains("tinsecretapp://walletHome")) {
                    JumpUtils.toActivity("tinsecretapp://wallethome");
                    finish();
                } else if (url.contains("tinsecretapp://walletpop")) {
                    getActivity().finish();
                } else if ("tinsecretapp://sendRedpacketDone".equals(url) || "tinsecretapp://walletpop".equals(url)) {
                    getActivity().setResult(100101);
                    finish();
                } else if ("tinsecretapp://walletForgetP".equals(url)) {
                    ARouter.getInstance().build("/wallet/AuthenticateActivity").navigation();
                    finish();
                } else if (url.startsWith("tinsecretapp://pay")) {
                    // On a pay link while loadUrl points at the pay page, the web view steps back
                    // first. The link is then passed to the router with itself in the bundle under
                    // key_and_activity_router_url.
                    if (url.contains("tinsecretapp://pay") && loadUrl.contains("pay/pay.html")) {
                        clientwebView.goBack();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("key_and_activity_router_url", url);
                    JumpUtils.toActivity(url, bundle);

                } else {

                    // Any other app link goes to the router. shouldLogin records whether it was
                    // the login link, so onResume can close if the user returns still logged out.
                    if ("tinsecretapp://tstlogin".equalsIgnoreCase(url)) {
                        shouldLogin = true;
                    } else {
                        shouldLogin = false;
                    }
                    JumpUtils.toActivity(url);
                    LogUtilsLib.e(Tag_Name + "uri", url);
                }
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            LogUtilsLib.e(Tag_Name, "onPageStarted");
            isLoadErrorPage = false;
            if (url.contains("pay/pay.html") && isBack) {
                webView.goBack();
                isBack = false;
            }


            super.onPageStarted(webView, url, bitmap);
            progress.setProgress(0);

            progress.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtilsLib.e(Tag_Name, "onPageFinished");

            webView.hideCmsHeader();
            sr_web_refresh.finishRefresh();
            progress.setVisibility(View.GONE);
            // A page shown again (back, revisit) moves to the end, so the last entry is the one shown.
            urls.remove(url);
            urls.add(url);
        }

        /**
         * The error view appears only when none is up and progress is still under 12, so failures
         * late in a load leave the page shown. For example, an error at progress 10 shows the
         * error view; one at 60 is only logged.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            LogUtilsLib.e(Tag_Name + " getProgress:" + progress.getProgress() + " onReceivedError", "WebResourceRequest:" + webResourceRequest.getUrl() + "errorCode:" + webResourceError.getErrorCode() + " description：" + webResourceError.getDescription() + " WebResourceError：" + webResourceError);
            if (!isLoadErrorPage) {
                if (progress.getProgress() < 12) {
                    updateLoadError(true);
                }
            }
        }

        /**
         * Same rule for the callback that reports a code and a failing URL. Whichever overload
         * fires first sets the flag; the other then does nothing until the next page start clears
         * it.
         */
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            LogUtilsLib.e(Tag_Name + " getProgress:" + progress.getProgress() + " onReceivedError", "errorCode:" + errorCode + " description：" + description + " failingUrl:" + failingUrl);
            if (!isLoadErrorPage) {
                if (progress.getProgress() < 12) {
                    updateLoadError(true);
                }
            }

        }


        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书无效时终止加载
            sslErrorHandler.cancel();


        }

    }

    /**
     * 加载错误UI
     */
    private View loadErrorView;

    /**
     * True while the error view has replaced the refresh layout. It is cleared when a page starts
     * loading and by updateLoadError(false).
     */
    private boolean isLoadErrorPage;


    /**
     * Swaps the children of the refresh layout's parent: the error view for true, the refresh
     * layout for false. Every other child of that parent is removed as well. The parent must be a
     * FrameLayout, or the cast throws.
     */
    public void updateLoadError(boolean isError) {
        isLoadErrorPage = isError;

        // Built once, on first use. Its click reloads the latest page and restores the layout.
        if (loadErrorView == null) {
            loadErrorView = LoadErrorHelper.getLoadErrorView(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshPage();
                    updateLoadError(false);
                }
            });
        }

        if (loadErrorView == null) {
            return;
        }

        // While the error view is shown, the refresh layout is detached and its parent is null, so
        // the lookup falls back to the error view's parent. If neither view has a parent, only the
        // flag changes.
        FrameLayout root = (FrameLayout) sr_web_refresh.getParent();
        if (root == null) {
            root = (FrameLayout) loadErrorView.getParent();
        }

        if (root != null) {
            root.removeAllViews();
            if (isError) {
                root.addView(loadErrorView);
            } else {

                root.addView(sr_web_refresh);
            }
        }

    }

    /**
     * Pending callback from the page's file input. openFileChooser sets it and onActivityResult
     * answers it with a file URI or null.
     */
    ValueCallback<Uri> mUploadMessage;


    /**
     * Handles full-screen video, location prompts, file input, alerts, titles and load progress
     * for the page.
     */
    public class MyWebChromeClient extends WebChromeClient {


        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            try {
                LogUtilsLib.i("ToVmp", "onShowCustomView");
                fullScreen();
                webView.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                super.onShowCustomView(view, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                LogUtilsLib.i("ToVmp", "onHideCustomView");
                fullScreen();
                webView.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();
                super.onHideCustomView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                geolocationPermissionsCallback.invoke(origin, false, false);
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setCancelable(false)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                geolocationPermissionsCallback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                geolocationPermissionsCallback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
            super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        /**
         * Stores the callback and starts the picker unless a selection is already running. The
         * other overloads behave the same and ignore acceptType and capture, so the picker always
         * opens with the same single-item options.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            try {
                if (!webView.javaToH5Api.isSelectPic) {
                    mUploadMessage = valueCallback;
                    choosePicture();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            try {
                if (!webView.javaToH5Api.isSelectPic) {
                    mUploadMessage = valueCallback;
                    choosePicture();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            try {
                if (!webView.javaToH5Api.isSelectPic) {
                    mUploadMessage = valueCallback;
                    choosePicture();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {

            ToastLibUtils.show(message);

            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);


        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            titleHistory.add(title);
            if (loadListener != null) {

                loadListener.loadFinish(title);
            }

            super.onReceivedTitle(webView, title);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {

            LogUtilsLib.e(Tag_Name + "newProgress", newProgress + "");
            if (newProgress == 100) {
                progress.setVisibility(View.GONE);
            } else {
                progress.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

    }

    /**
     * Callbacks for the host: finish when back has no history left, and loadFinish with each new
     * or restored title.
     */
    public interface LoadListener {
        void finish();

        void loadFinish(String title);
    }

    private LoadListener loadListener;

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mUploadMessage == null) {
            return;
        }

        try {
            // The shared picker flag is cleared first, so a later file input can open the picker
            // again.
            webView.javaToH5Api.isSelectPic = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            if (requestCode == 19 && data != null) {

                ArrayList<MediaInfo> list = data.getParcelableArrayListExtra("select_result");
                if (list != null && list.size() == 1) {
                    MediaInfo mediaInfo = list.get(0);
                    if (!new File(mediaInfo.getPath()).exists()) {
                    } else {
                        Uri uri = Uri.fromFile(new File(mediaInfo.getPath()));
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                        return;
                    }
                }
            }
            mUploadMessage.onReceiveValue(null);
        } catch (Exception e1) {
            e1.printStackTrace();
            mUploadMessage.onReceiveValue(null);
        }


    }


    /**
     * Flips the requested orientation against the current one: portrait becomes landscape, and
     * anything else becomes portrait.
     */
    private void fullScreen() {
        // 切换横竖屏
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 若为竖屏，则强制变为横屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                LogUtilsLib.i("ToVmp", "横屏");
            } else {
                // 若为横屏，则强制变为竖屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LogUtilsLib.i("ToVmp", "竖屏");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the shared selection flag before launching, so repeated input clicks start only one
     * picker; onActivityResult clears it. Request code 19 must match the check there. The bundle
     * limits selection to one item and turns on the is_camera option.
     */
    private void choosePicture() {

        if (webView.javaToH5Api.isSelectPic) {
            return;
        }

        webView.javaToH5Api.isSelectPic = true;
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", 1);
        bundle.putBoolean("isSingleVideoMaxEnd", true);
        bundle.putBoolean("is_single", true);
        bundle.putBoolean("is_camera", true);
        bundle.putInt("ContainsVideo", 1);
        bundle.putParcelableArrayList("selected", null);
        JumpUtils.startActivityForResult(getActivity(), 19, "tinsecretapp://mediainfoselector", bundle);


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            EventBus.getDefault().unregister(this);

            if (getWebView() != null) {
                getWebView().stopLoading();
                getWebView().removeAllViewsInLayout();
                getWebView().removeAllViews();
                getWebView().setWebViewClient(null);
                getWebView().resumeTimers();
                getWebView().destroy();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void initData() {

    }

    private String userAgentString;

    /**
     * Appends the login token, device id, app version, network type and fixed client fields to the
     * stock user agent captured in initView, as JSON between --[ and ]--. Because the base is
     * always that captured string, repeated calls replace the suffix instead of adding to it.
     * Before initView the settings are null and nothing changes.
     */
    public void setUa() {
        Map<String, Object> uaParams = new HashMap<>();
        uaParams.put("company", "ody");
        uaParams.put("appName", "lyf");
        uaParams.put("ut", GlobalUser.INSTANCE.getLoginUt());
        // The same device id fills both sessionId and deviceid.
        uaParams.put("sessionId", RunningEnv.getDeviceId());
        uaParams.put("deviceid", RunningEnv.getDeviceId());
        uaParams.put("version", RunningEnv.APP_VERSION);
        uaParams.put("networkstatus", NetUtils.getNetworkType());
        uaParams.put("clienttype", "2");
        if (webSettings == null) {
            return;
        }
        webSettings.setUserAgentString(userAgentString + "--[" + GsonUtils.toJson(uaParams) + "]--");
        // 日志中不输出登录凭证
        Map<String, Object> logParams = new HashMap<>(uaParams);
        logParams.remove("ut");
        LogUtilsLib.i(Tag_Name, userAgentString + "--[" + GsonUtils.toJson(logParams) + "]--");
    }

    private boolean isLoadH5OnNewPage;

    /**
     * Turns cookie acceptance on, removes session cookies and persists the change. Releases before
     * Lollipop need CookieSyncManager created first and synced after; newer ones use flush.
     * Passing null to removeSessionCookies means no completion callback is wanted.
     */
    public void synCookies(String url, Context context) {
        try {

            //同步cookie
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();
            } else {
                cookieManager.removeSessionCookies(null);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread. Flag 1001 rebuilds the user agent and reloads loadUrl, clearing any
     * error view; unlike refreshPage it does not use the latest finished page. Flag 1000 sends
     * loadUrl back through setUrl, which reloads without clearing the error view. Flag 1003 with
     * value 1 passes true to sendPostResult. Other flags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebViewEvent event) {
        if (event.flag == 1001) {
            setUa();
            loadUrl(loadUrl, false);
            if (isLoadErrorPage) {
                updateLoadError(false);
            }
        } else if (event.flag == 1000) {

            setUrl(loadUrl);
        } else if (event.flag == 1003) {
            if ("1".equals(event.value)) {
                webView.javaToH5Api.sendPostResult(true);
            }

        }
    }

    /**
     * Reloads the latest finished page from getUrl with a fresh user agent, and restores the
     * refresh layout if the error view was showing. Pull-to-refresh, the error view's click and
     * network recovery all call it.
     */
    public void refreshPage() {
        setUa();
        loadUrl(getUrl(), false);
        if (isLoadErrorPage) {
            updateLoadError(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setUa();
        webView.pageShow();
    }
}
