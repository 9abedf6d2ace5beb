/*
 * Hosts an H5 page in a bridged WebView and gives that page access to native features. The page
 * calls named bridge handlers for storage, navigation, payment, sharing, downloads, chat and
 * permissions. The activity answers through each handler's callback, or later by calling page-side
 * handlers such as payResult and userStatusOnChange. The start address comes from the params
 * extra: completeUrl resolves it to a full URL with login query parameters and uses it to show or
 * hide the back bar and pull-to-refresh. onPageFinished colours the status-bar strip from shared
 * home settings, error callbacks swap in an error layout, and every payment path reports results
 * against payOrderNo.
 */
package com.jalronex.tinsecret.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskHelp;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalronex.tinsecret.LiveHelp;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.base.BlackNameUtils;
import com.jalronex.tinsecret.base.ColorUtil;
import com.jalronex.tinsecret.base.DownloadManager;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreKey;
import com.jalronex.tinsecret.base.SystemUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.base.WebViewComHandler;
import com.jalronex.tinsecret.base.WxShareUtils;
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.base.view.CustomerBridgeWebViewClient;
import com.jalronex.tinsecret.base.view.ProgressBridgeView;
import com.jalronex.tinsecret.camera.CameraActivity;
import com.jalronex.tinsecret.chat.DialogUtils;
import com.jalronex.tinsecret.chat.imagePicker.utils.DoubleUtils;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsResultAction;
import com.jalronex.tinsecret.chat.sdk.ChatHelper;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;
import com.jalronex.tinsecret.cmbPay.CallBackResultListener;
import com.jalronex.tinsecret.customView.StoreHouseHeader;
import com.jalronex.tinsecret.ffmpeg.activity.VideoPlayApiActivity;
import com.jalronex.tinsecret.gsonResponse.AlertModal;
import com.jalronex.tinsecret.gsonResponse.HomeSettingResponse;
import com.jalronex.tinsecret.hhPay.HhPayAct;
import com.jalronex.tinsecret.payFor.PayResult;
import com.jalronex.tinsecret.udesk.UdeskH5;
import com.jalronex.tinsecret.unifyPay.TPayResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description : 打开H5界面
 */
public class PubWebViewActivity extends BaseActivity implements View.OnClickListener, UnifyPayListener {

    /**
     * Static, so it is shared by every open PubWebViewActivity: set true in onCreate and false in
     * onDestroy. Destroying any one instance clears it even if another is still open.
     */
    public static boolean isFront = false; //前台标志
    /**
     * Static flag that this activity only ever clears, in onDestroy; whatever sets it lives
     * outside this class.
     */
    public static boolean isNotice = false; //跳通知标志
    /**
     * Home-settings data that onPageFinished reads to choose the status-bar background for known
     * pages. onCreate copies MainActivity.homeSettingData into it when that is non-null; otherwise
     * the value left by an earlier instance stays in place.
     */
    public static HomeSettingResponse.DataBean hsData = null;
    private static PubWebViewActivity instance = new PubWebViewActivity();
    private static final String TAG = "PubWebViewActivity";
    /**
     * Fully resolved start URL returned by completeUrl, including the appended login parameters.
     * It is the base for same-host checks in the navigation handlers and the address that
     * errorRefresh reloads.
     */
    private String loadUrl = "";
    private LinearLayout back_layout;
    private ImageView back_img, back_img_error;
    private ProgressBridgeView bridgeWebView;
    private WebSettings webSettings;
    private SmartRefreshLayout refreshLayout;
    /**
     * Holds this activity for the anonymous bridge handlers and callbacks, which cannot use a
     * plain this to mean the activity.
     */
    private PubWebViewActivity thisActivity;
    /**
     * Configured app homepage, taken from storeHelper key appHomepage or, when that is empty, from
     * UrlUtils.appHomepage. It is used only to derive hostStr.
     */
    private String urlHome;
    private LinearLayout error_layout;
    private TextView refresh_now_text;
    /**
     * Set by either onReceivedError overload and checked by the next onPageFinished, so that the
     * finish event for a failed load does not hide the error layout again.
     */
    private boolean webIsError = false; //加载错误
    private ImageView status_bar_img;
    private String hostStr = "";
    /**
     * Together with statusValue this describes the status-bar strip. When the type is "color",
     * statusValue is a colour string passed to Color.parseColor; for any other type, statusValue
     * is handed to Glide as an image source.
     */
    private String statusType = "color";//背景图片类型
    private Button test_btn;
    /**
     * Colour used when no home-settings entry matches the page; onPageFinished resets to this same
     * pair for unmatched URLs.
     */
    private String statusValue = "#7e7e7e";

    /**
     * Request code for the single-Uri openFileChooser overloads. onActivityResult handles it only
     * below Lollipop, and the result goes to mUploadMessage.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Pending single-file callback from the openFileChooser overloads. onActivityResult answers it
     * once and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Order number used whenever a payment result is reported through showPayResult. Only the
     * getOrderCode handler sets it, so the page must call getOrderCode before starting a payment;
     * otherwise the result is reported against "" or against the previous order.
     */
    private String payOrderNo = "";
    /**
     * Request code for onShowFileChooser on Lollipop and later; the result goes to uploadMessage
     * through FileChooserParams.parseResult.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Pending multi-file callback from onShowFileChooser. It must be answered exactly once, so a
     * new chooser request first answers any older one with null.
     */
    public ValueCallback<Uri[]> uploadMessage;

    public static PubWebViewActivity getInstance() {
        return instance;
    }

    /**
     * Sets up the window, registers for EventBus payment and login events, resolves the start URL
     * and the home host, and then builds the WebView in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubwebview);
        // Registration is needed for the @Subscribe methods TPayResult and CallH5 to receive
        // events. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // From Marshmallow on, the layout is drawn under a transparent status bar. status_bar_img
        // is then resized to the bar height, so the page-specific strip set in onPageFinished
        // shows behind the status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //更改状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            setStatusBarHeight();
        }
        // Picks up the latest home settings when MainActivity has them. Without them, hsData keeps
        // any value left by an earlier instance, or stays null; a null hsData makes onPageFinished
        // keep the current status colour.
        if (MainActivity.homeSettingData != null) {
            PubWebViewActivity.hsData = MainActivity.homeSettingData;
        }
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        back_img_error = (ImageView) findViewById(R.id.back_img_error);
        back_img_error.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Must come after back_layout and refreshLayout are found, because completeUrl sets their
        // visibility and refresh state from flags in the URL.
        loadUrl = completeUrl(getIntent().getStringExtra("params"));
        // A stored homepage takes precedence; the UrlUtils constant is only the fallback when
        // nothing is stored.
        String appHomeUrl = storeHelper.getString("appHomepage");
        if (TextUtils.isEmpty(appHomeUrl)) {
            appHomeUrl = UrlUtils.appHomepage;
        }
        urlHome = appHomeUrl;
        if (urlHome.contains("/")) {
            int hostEnd = getPosition(urlHome, 3) - 1;
            hostStr = urlHome.substring(getPosition(urlHome, 2), hostEnd >= getPosition(urlHome, 2) ? hostEnd : urlHome.length());
        }
        // Marks the activity as in the foreground for code that reads the static flag.
        PubWebViewActivity.isFront = true;
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pairs with the EventBus registration in onCreate and resets both static flags that other
     * code reads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PubWebViewActivity.isFront = false;
        PubWebViewActivity.isNotice = false;
        LogUtils.i("pubwebview=", "pubWebview: onDestroy");
    }


    /**
     * Configures the WebView settings, registers every bridge handler, starts the first load, and
     * then installs the WebViewClient for page and error events and the WebChromeClient for file
     * choosing, progress and geolocation.
     */
    public void initView() {
        thisActivity = this;
        test_btn = findViewById(R.id.test_btn);
        test_btn.setOnClickListener(this);
        status_bar_img = findViewById(R.id.status_bar_img);
        // The pull-to-refresh header is added here, but completeUrl decides whether refresh is
        // enabled, from nativeRefresh=1 in the URL. Load-more is always off.
        refreshLayout.setRefreshHeader(new StoreHouseHeader(thisActivity, 10));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefresh());
        bridgeWebView = (ProgressBridgeView) findViewById(R.id.bridgeWebView);
        //加载异常的布局
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        refresh_now_text = (TextView) findViewById(R.id.refresh_now_text);
        refresh_now_text.setOnClickListener(this);
        webSettings = bridgeWebView.getSettings();

        // Appends " VersionString/" and the app version name to the default user agent, so pages
        // can read the app version from every request.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + " VersionString/" + getVersionName());
        LogUtils.i("userAgent", "userAgent: " + webSettings.getUserAgentString());
        // Lets page media start playing without a tap. JavaScript and window-opening are enabled
        // because the bridge handlers depend on scripts running in the page.
        webSettings.setMediaPlaybackRequiresUserGesture(false); //可以自动播放视频
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCacheEnabled(true); // 启用或禁用H5应用缓存
        webSettings.setTextZoom(100);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Handlers are registered before the first load so that page scripts find them as soon as
        // the page starts calling in.
        registerHandler();
        // An empty loadUrl leaves the WebView blank. WebViewClient callbacks for this load run on
        // the main thread after initView returns, so the client set below still receives them.
        if (!TextUtils.isEmpty(loadUrl)) {
            bridgeWebView.loadUrl(loadUrl);
        }
        bridgeWebView.setDrawingCacheEnabled(true);   //开启webview视图缓存
        bridgeWebView.buildDrawingCache();
        bridgeWebView.buildLayer();
        // A CustomerBridgeWebViewClient is used so the JS bridge keeps working; each override
        // calls super first so that handling still runs.
        bridgeWebView.setWebViewClient(new CustomerBridgeWebViewClient(bridgeWebView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the error layout only when the load just finished without an error. After
                // an error, this finish event just clears the flag, so the error layout stays up
                // until a later successful load.
                super.onPageFinished(view, url);
                LogUtils.d("", "onPageFinished-->" + url);
                if (webIsError) {
                    webIsError = false;
                } else {
                    error_layout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // Chooses the status-bar style by URL substring, and the first match wins. A URL
                // containing both "life-home.html" and "platform=tingmimi" gets the life-home
                // style. Any exception from the settings getters is swallowed, which leaves the
                // previous statusType and statusValue in place.
                try {
                    // When hsData is null the whole block is skipped, so the strip keeps the
                    // values from the previous page or the initial grey.
                    if (PubWebViewActivity.hsData != null) {
                        if (url.contains("shuang-home.html")) {
                            statusType = PubWebViewActivity.hsData.getTopTsgStoreBackgroundType();
                            statusValue = PubWebViewActivity.hsData.getTopTsgStoreBackground();
                        } else if (url.contains("life-home.html")) {
                            statusType = PubWebViewActivity.hsData.getTopTlifeStoreBackgroundType();
                            statusValue = PubWebViewActivity.hsData.getTopTlifeStoreBackground();
                        } else if (url.contains("h5/index-gold.html")) {
                            statusType = PubWebViewActivity.hsData.getTopTgoldStoreBackgroundType();
                            statusValue = PubWebViewActivity.hsData.getTopTgoldStoreBackground();
                        } else if (url.contains("platform=tingmimi")) {
                            statusType = PubWebViewActivity.hsData.getTopTmmStoreBackgroundType();
                            statusValue = PubWebViewActivity.hsData.getTopTmmStoreBackground();
                        } else if (url.contains("platform=tingo2o")) {
                            statusType = hsData.getTopO2oStoreBackgroundType();
                            statusValue = hsData.getTopO2oStoreBackground();
                        } else {
                            statusType = "color";
                            statusValue = "#7e7e7e";
                        }
                    }
                } catch (Exception e) {
                }
                // A "color" type is parsed as a colour string such as "#7e7e7e". Any other type
                // loads statusValue into the strip as an image, centre-cropped.
                if ("color".equals(statusType)) {
                    status_bar_img.setBackgroundColor(Color.parseColor(statusValue));
                } else {
                    GlideUtils.loadImageView(thisActivity, statusValue, GlideUtils.requestOptions().centerCrop(),
                            status_bar_img);
                }
                //设置状态栏文字颜色
                setStatusTextColor();
            }

            // Older error callback. It flags the error so onPageFinished keeps the error layout.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                String errUrl = "webError1111111" + description + failingUrl;
                LogUtils.i("webview=", errUrl);
                webIsError = true;

                // From Marshmallow on, this overload only sets the flag; showing the error layout
                // is left to the request-based overload, which checks for main-frame failures.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                error_layout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }

            // Request-based error callback. Subresource failures set webIsError, but only a
            // main-frame failure swaps in the error layout.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.i("webview=", "webError222222");
                webIsError = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        error_layout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Handles the page's file inputs, load progress and geolocation prompts.
        bridgeWebView.setWebChromeClient(new WebChromeClient() {//WebChromeClient类，辅助WebView处理JS对话框、网站logo、网页标语，和关于网页打开时的进度等
            // The WebView waits for exactly one answer per chooser request. An older pending
            // callback is therefore answered with null before the new one is stored, and it is
            // cleared again if no activity can handle the chooser intent, in which case false is
            // returned.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // The intent built from fileChooserParams follows the page's accept types; the
                // result comes back in onActivityResult with REQUEST_SELECT_FILE.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    toastUtil(thisActivity,"Cannot Open File Chooser");
                    return false;
                }
                return true;
            }

            // Single-file chooser entry used before onShowFileChooser existed; this and the two
            // overloads below are not @Override. Each one stores the callback and opens an
            // image-only GET_CONTENT chooser under FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            // Two-argument form of the chooser entry; it ignores acceptType and always asks for
            // images.
            protected void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                mUploadMessage = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            // One-argument form; the parameter shadows the uploadMessage field, but the callback
            // is stored in mUploadMessage like the other overloads.
            protected void openFileChooser(ValueCallback<Uri> uploadMessage) {
                mUploadMessage = uploadMessage;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // Forwards the 0 to 100 progress value to the ProgressBridgeView's own progress
            // display.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {//这里的参数newProgress代表进度0-100
                if (bridgeWebView != null) {
                    bridgeWebView.progressChange(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // Passes the page origin and the WebView's permission callback to
            // DialogUtils.askLocation, which asks the user.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                DialogUtils.askLocation(PubWebViewActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    /**
     * Registers every page-callable handler on the bridge. Each handler receives the page's data
     * string (JSON in most cases) and a CallBackFunction; most reply with their own name as an
     * acknowledgement. Most handlers catch all exceptions, so on bad input the page usually gets
     * no reply at all.
     */
    public void registerHandler() {
        // 设置本地存储
        bridgeWebView.registerHandler("setLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // setDataFromH5 interprets the page's data and its returned string becomes the
                // reply. On an exception only a log line is written and the page gets no reply.
                try {
                    String result = setDataFromH5(data);
                    LogUtils.i("DataFromH5=", "回调str: " + result);
                    function.onCallBack(result);
                } catch (Exception e) {
                    LogUtils.i("DataFromH5=", "exception: " + e.toString());
                }
            }
        });
        // 获取本地存储
        bridgeWebView.registerHandler("getLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with what getDataFromH5 returns for the requested data; a failure sends
                // no reply.
                try {
                    String result = getDataFromH5(data);
                    function.onCallBack(result);
                } catch (Exception e) {
                }
            }
        });

        // Replies with getStoreHost applied to hostStr, the host derived from the app homepage in
        // onCreate.
        bridgeWebView.registerHandler("getStoreHost", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String host = getStoreHost(hostStr);
                    function.onCallBack(host);
                } catch (Exception e) {

                }
            }
        });

        //删除本地存储
        bridgeWebView.registerHandler("deleteLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Deletes through deleteDataFromH5, then replies "deleteLocalStorage".
                try {
                    deleteDataFromH5(data);
                    function.onCallBack("deleteLocalStorage");
                } catch (Exception e) {

                }
            }
        });

        //普通pdf页面
        bridgeWebView.registerHandler("goToInvoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens PdfActivity. Missing url, title and orderNo default to "", and the title
                // bar defaults to the invoice string. navigatorTitle from the page replaces that
                // default only when type is "pdf".
                try {

                    String navigatorTitle = getString(R.string.invoice);
                    String url = "";
                    String orderNo = "";
                    String title = "";
                    JSONObject object = new JSONObject(data);
                    if (object.has("url")) {
                        url = object.getString("url");
                    }
                    if (object.has("type")) {
                        String type = object.getString("type");
                        if ("pdf".equals(type)) {
                            if (object.has("navigatorTitle")) {
                                navigatorTitle = object.getString("navigatorTitle");
                            }
                        }
                    }
                    if (object.has("title")) {
                        title = object.getString("title");
                    }
                    if (object.has("orderNo")) {
                        orderNo = object.getString("orderNo");
                    }
                    PdfActivity.startPdf(thisActivity, url, navigatorTitle, orderNo, title);
                    function.onCallBack("goToInvoice");
                } catch (Exception e) {

                }
            }
        });

        //获取订单号
        bridgeWebView.registerHandler("getOrderCode", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Keeps the page's orderCode as payOrderNo for later result reports. The reply is
                // sent even when orderCode is absent, and in that case payOrderNo keeps its
                // earlier value.
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.has("orderCode")) {
                        String orderCode = object.getString("orderCode");
                        LogUtils.i("newPayResult=", "orderCode:  " + orderCode);
                        payOrderNo = object.getString("orderCode");
                    }
                    // A JSONException skips the reply as well as the store.
                    function.onCallBack("getOrderCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Opens customer service according to mainCommercial. "1" enters the main chat with the
        // user's stored credentials. "0" together with a non-empty euid opens the H5 service page
        // for that euid. Any other combination opens nothing but still replies and records the
        // trajectory.
        bridgeWebView.registerHandler("contactService", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String mainCommercial = "";
                    //1：主商家，0：非主商家
                    if (object.has("mainCommercial")) {
                        mainCommercial = object.getString("mainCommercial");
                    }
                    String orderTitle = "";
                    if (object.has("orderTitle")) {
                        orderTitle = object.getString("orderTitle");
                    }
                    String euid = "";
                    if (object.has("euid")) {
                        euid = object.getString("euid");
                    }
                    if ("1".equals(mainCommercial)) {
                        UdeskHelp.getInstance().entryChat(
                                thisActivity,
                                getUid(),
                                getUserKey(),
                                getAccoutnToken(),
                                getAccessJwt(),
                                getNickName(),
                                orderTitle);
                    } else if ("0".equals(mainCommercial) && !TextUtils.isEmpty(euid)) {
                        // Only the euid, uid, nickname and order title go to this path, not the
                        // login tokens.
                        UdeskH5.startKefu(
                                thisActivity,
                                euid,
                                getUid(),
                                getNickName(),
                                orderTitle);
                    }
                    function.onCallBack("contactService");
                    setTrajectory(9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        //发起支付宝支付
        bridgeWebView.registerHandler("alipay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                // The page gets no reply here: the outcome is delivered later through the page's
                // payResult handler, via mHandler and showPayResult.
                final String orderInfo;
                try {
                    LogUtils.i("alipay=", "message from h5 --->" + data);
                    JSONObject object = new JSONObject(data);
                    String payload = object.getString("payload");
                    orderInfo = payload;
                    LogUtils.i("alipay=", "payload------>" + orderInfo);
                    // payV2 blocks until the payment finishes, so it runs on a new thread. Its
                    // result map goes to mHandler as message 1, which handles it on the main
                    // thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(thisActivity);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = 1; //支付消息
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // A missing payload key throws in getString before the thread starts, and the
                    // exception is swallowed.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                }
            }
        });
        //银联U
        bridgeWebView.registerHandler("unifyPay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                final String orderInfo;
                try {
                    LogUtils.i("unifyPay=", "报文 --->" + data);
                    JSONObject object = new JSONObject(data);
                    String payload = object.getString("payload");
                    orderInfo = payload;
                    LogUtils.i("unifyPay=", "payload------>" + orderInfo);
                    // The plugin reports back through this activity's onResult, because the
                    // activity is set as its listener; setListener runs before sendPayRequest so
                    // that no result is missed.
                    UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.getInstance(thisActivity);
                    UnifyPayRequest request = new UnifyPayRequest();
                    request.payChannel = "04";
                    request.payData = payload;
                    unifyPayPlugin.setListener(thisActivity);
                    unifyPayPlugin.sendPayRequest(request);
                } catch (Exception e) {
                }
            }
        });

        //发起招行支付
        bridgeWebView.registerHandler("CMBPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                final String orderInfo;
                try {
                    LogUtils.i("nativeCMB", "招行支付--->" + data);
                    JSONObject object = new JSONObject(data);
                    orderInfo = object.getString("payload");
                    // payOrderNo is read at this moment and passed in. The listener sends the CMB
                    // errorCode unchanged to the page through showPayResult, instead of mapping it
                    // to success or fail.
                    CallBackActivity callBackActivity = new CallBackActivity(thisActivity, payOrderNo, new CallBackResultListener() {
                        @Override
                        public void payResult(String payOrderNo, String errorCode) {
                            showPayResult(payOrderNo, errorCode);
                        }
                    });
                    callBackActivity.toPay(orderInfo);
                } catch (Exception e) {

                }
            }
        });

        //新建一个页面webView
        bridgeWebView.registerHandler("createNewWebView", new BridgeHandler() {
            // Opens url in a new screen. Same-host targets get a new PubWebViewActivity whose
            // params is the URL itself; other hosts go to any app that handles ACTION_VIEW.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("gotoWebview=", "打开新的webview----" + "->" + data);
                try {

                    JSONObject object = new JSONObject(data);
                    String openUrl = object.getString("url");
                    // Empty URLs skip both the resolution and the rn=1 tagging below.
                    if (!TextUtils.isEmpty(openUrl)) {
                        if (!openUrl.startsWith("http")) {
                            if (bridgeWebView != null && !TextUtils.isEmpty(bridgeWebView.getUrl())) {
                                //非http开头的url相对当前url解析
                                openUrl = new URL(new URL(bridgeWebView.getUrl()), openUrl).toURI().toString();
                            }
                        }
                        // Tags the URL with rn=1. "x?a=1" becomes "x?a=1&rn=1", and "x" becomes
                        // "x?rn=1". In the query branch the tag is not added again when the URL
                        // already contains rn=1.
                        if (openUrl.indexOf("?") > 0) {
                            if (!openUrl.contains("rn=1")) {
                                openUrl = openUrl + "&rn=1";
                            }
                        } else {
                            openUrl = openUrl + "?rn=1";
                        }
                    }

                    // The new activity passes the URL through completeUrl again, which appends the
                    // login parameters unless BlackNameUtils.isBlack matches it.
                    if (BaseFragment.isSameHost(openUrl, loadUrl)) {
                        Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
                        intent.putExtra("params", openUrl);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)));
                    }
                    function.onCallBack("createNewWebView");
                } catch (Exception e) {

                }
            }
        });

        //webView返回
        bridgeWebView.registerHandler("goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies before finish so the page still receives the acknowledgement.
                function.onCallBack("返回");
                finish();
            }
        });

        //返回RN home界面
        bridgeWebView.registerHandler("goToHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Echoes the page's data back, then returns to MainActivity on the "home" tab; the
                // three handlers below do the same for their own tab keys.
                function.onCallBack(data);
                goToRn("home");
            }
        });

        //RN chat 界面
        bridgeWebView.registerHandler("goToChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("chat");
            }
        });

        //RN community 界面
        bridgeWebView.registerHandler("goToCommunity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("smartSelect");
            }
        });

        //RN me 界面
        bridgeWebView.registerHandler("goToMe", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("me");
            }
        });

        //推送通知界面
        bridgeWebView.registerHandler("goToNotice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("notice=", "跳转通知-------->" + data);
                // Only logs and echoes the data; it opens no screen.
                function.onCallBack(data);

            }
        });

        //打开网页
        bridgeWebView.registerHandler("goToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("webview=", "跳转webview-------->" + data);
                // Unlike createNewWebView, a same-host target loads in this same WebView, keeping
                // back history, and no rn=1 tag is added. Relative URLs are resolved the same way.
                try {
                    JSONObject object = new JSONObject(data);
                    String url = object.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            if (bridgeWebView != null && !TextUtils.isEmpty(bridgeWebView.getUrl())) {
                                //非http开头的url相对当前url解析
                                url = new URL(new URL(bridgeWebView.getUrl()), url).toURI().toString();
                            }
                        }
                    }
                    // The comparison is with loadUrl, the start URL, not with the page that is
                    // currently shown.
                    if (BaseFragment.isSameHost(url, loadUrl)) {
                        bridgeWebView.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    function.onCallBack("goToWebview");
                } catch (Exception e) {
                }
            }
        });

        //微信分享界面
        bridgeWebView.registerHandler("goToShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=", "分享链接-------->" + data);
                // The callfrom marker and MainApplication.WECHATTYPE are set before parsing, so
                // they change even when the data is invalid.
                BaseActivity.storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareWebpage";
                try {
                    JSONObject object = new JSONObject(data);
                    final String type = object.getString("type");
                    final String url = object.getString("url");
                    final String title = object.getString("title");
                    final String description = object.getString("description");
                    final String icon = object.getString("image");
                    // All five keys are required, because getString throws on a missing one. The
                    // share starts only after storage and camera permission are granted. The page
                    // is acknowledged right away, whatever the permission outcome.
                    requirePermissions(new CallBack() {
                        @Override
                        protected void onSuccess(File file) {
                            WxShareUtils.shareLink(type, url, title, description, icon);
                        }

                        @Override
                        protected void onFailure() {

                        }
                    });
                    function.onCallBack("goToShare");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //微信分享图片界面
        bridgeWebView.registerHandler("goToSharePic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseActivity.storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享图片---------->" + data);
                MainApplication.WECHATTYPE = "shareImg";
                try {
                    JSONObject object = new JSONObject(data);
                    final String type = object.getString("type");
                    final String url = object.getString("url");
                    // Both type and url must be non-empty, or nothing is shared, though the reply
                    // is still sent.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                        requirePermissions(new CallBack() {
                            @Override
                            protected void onSuccess(File file) {
                                WxShareUtils.shareImg(type, url);
                            }

                            @Override
                            protected void onFailure() {

                            }
                        });
                    }
                    function.onCallBack("goToSharePic");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        //微信分享文字界面
        bridgeWebView.registerHandler("goToShareText", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseActivity.storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享文字---------->" + data);
                MainApplication.WECHATTYPE = "shareText";
                try {
                    JSONObject object = new JSONObject(data);
                    String type = object.getString("type");
                    String text = object.getString("text");
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(text)) {
                        // Text sharing needs no storage permission, so it calls WxShareUtils
                        // directly.
                        WxShareUtils.shareText(type, text);
                    }
                    function.onCallBack("goToShareText");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //微信分享视频界面
        bridgeWebView.registerHandler("goToShareVideo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseActivity.storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享视频---------->" + data);
                MainApplication.WECHATTYPE = "shareVideo";
                try {
                    JSONObject object = new JSONObject(data);
                    String type = object.getString("type");
                    String url = object.getString("url");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    String image = object.getString("image");
                    // All five keys must be present; only type and url must also be non-empty for
                    // the share to start.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                        WxShareUtils.shareVideo(type, url, title, description, image);
                    }
                    function.onCallBack("goToShareVideo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        //打开小程序界面
        bridgeWebView.registerHandler("openMinProgram", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("openMinProgram=", "app打开微信小程序---------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    String path = "";
                    // optString gives "" for a missing userName, and then no mini program is
                    // opened.
                    String userName = object.optString("userName");
                    if (object.has("path")) {
                        path = object.optString("path");
                    }
                    String type = "";
                    if (object.has("type")) {
                        type = object.optString("type");
                    }
                    int minPtype = 0;
                    // Maps type "1" to 1 and "2" to 2; anything else, including a missing type,
                    // gives 0.
                    if ("1".equals(type)) {
                        minPtype = 1;
                    } else if ("2".equals(type)) {
                        minPtype = 2;
                    }

                    if (!TextUtils.isEmpty(userName)) {
                        WxShareUtils.openMinProgram(userName, path, minPtype);
                    }
                    function.onCallBack("openMinProgram");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //下载图片
        bridgeWebView.registerHandler("downloadImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=", "下载图片---------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    final String urlImg = object.getString("url");
                    // The download runs after permission is granted, on its own thread because
                    // downImg does network and file I/O. The page is acknowledged before the
                    // download finishes.
                    requirePermissions(new CallBack() {
                        @Override
                        protected void onSuccess(File file) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downImg(urlImg);
                                }
                            }).start();

                        }

                        @Override
                        protected void onFailure() {

                        }
                    });
                    function.onCallBack("downloadImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //视频录制
        bridgeWebView.registerHandler("videoRecord", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("uploadVideo=", "上传视频-------->" + data);
                function.onCallBack(data);
                // Launches the camera from MainApplication.activity rather than from this
                // activity, after echoing the data.
                CameraActivity.lanuchForPhoto(MainApplication.activity);
            }
        });

        //视频下载
        bridgeWebView.registerHandler("videoDownload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String, String> params = new HashMap<>();
                // The page is acknowledged with "1" before the data is even parsed, so this reply
                // does not mean the download succeeded.
                function.onCallBack("1");
                try {
                    JSONObject object = new JSONObject(data);
                    LogUtils.i("download=", "url--->" + data.toString());
                    String url = object.getString("videoUrl");
                    // An empty videoUrl only shows a toast. Otherwise a progress dialog opens and
                    // videoDownload runs on a new thread; every outcome of videoDownload ends with
                    // that dialog hidden.
                    if (TextUtils.isEmpty(url)) {
                        toastUtil(thisActivity,"下载失败!");
                    } else {
                        showProgress(thisActivity, "视频下载中");
                        LogUtils.i("download=", "视频下载中。。。。" + url);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                videoDownload(url);
                            }
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //跳转到金币钱包界面
        bridgeWebView.registerHandler("goToCoinScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("goToCoinScreen=", "跳转到金币---------->" + data);
                    Intent intent = new Intent(thisActivity, MyCoinActivity.class);
                    startActivity(intent);
                    function.onCallBack("goToCoinScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //跳转登录
        bridgeWebView.registerHandler("goToLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String uid = BaseActivity.storeHelper.getString("uid");
                    String accessJwt = BaseActivity.storeHelper.getString("accessJwt");
                    String userKey = BaseActivity.storeHelper.getString("userKey");
                    String accountToken = BaseActivity.storeHelper.getString("accountToken");
                    // All four stored credentials must be present for the user to count as logged
                    // in. If any is missing, this class is stored as the login source and
                    // LoginActivity opens. Otherwise the current credentials are pushed to the
                    // page through callH5LoginResult.
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessJwt) || TextUtils.isEmpty(userKey) || TextUtils.isEmpty(accountToken)) {
                        MainApplication.sourceActivityToLoginClazz = PubWebViewActivity.class;
                        Intent intent = new Intent(thisActivity, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        callH5LoginResult();
                    }
                    function.onCallBack("goToLogin");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //跳转搜索
        bridgeWebView.registerHandler("goToSearchScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String platform = "";
                    LogUtils.i("goToSearchScreen=", "跳转到搜索---------->" + data);
                    // Parsing has its own try, so invalid or empty data still opens the search
                    // screen with platform "".
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.has("platform")) {
                            platform = object.getString("platform");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(thisActivity, SearchActivity.class);
                    intent.putExtra("platform", platform);
                    startActivity(intent);
                    function.onCallBack("goToSearchScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //发起WEB_PAY支付
        bridgeWebView.registerHandler("hhwebPay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    JSONObject object = new JSONObject(data);
                    String payload = object.getString("payload");
                    LogUtils.i("hhwebPay=", "payload------>" + payload);
                    // Stores this class as the login source before starting the payment screen.
                    MainApplication.sourceActivityToLoginClazz = PubWebViewActivity.class;
                    HhPayAct.startPay(thisActivity, payload);
                    functionAlipay.onCallBack("hhwebPay");
                } catch (Exception e) {
                    Log.e(TAG, "hhPay handler: " + e.getMessage());
                }
            }
        });

        //判断极天医生是否安装
        bridgeWebView.registerHandler("isJTHYSInstall", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction functionAlipay) {
                try {
                    boolean isAppInstall = SystemUtils.isAppInstalled(thisActivity, "com.hhmedic.app.doctor");
                    JSONObject newJson = new JSONObject();
                    // Replies with a JSON object {"isAppInstall":"1"} or {"isAppInstall":"0"} for
                    // one fixed package, whereas isAppInstall below replies with a bare "1" or
                    // "0".
                    newJson.put("isAppInstall", isAppInstall ? "1" : "0");
                    functionAlipay.onCallBack(newJson.toString());
                    LogUtils.i("isJTHYSInstall", newJson.toString());
                } catch (Exception e) {
                    Log.e(TAG, "isJTHYSInstall handler: ", e);
                }
            }
        });

        //判断app是否安装
        bridgeWebView.registerHandler("isAppInstall", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction functionAlipay) {
                try {
                    //是否安装
                    boolean isAppInstall = false;
                    JSONObject newJson = new JSONObject(data);
                    // A missing or empty packageName counts as not installed, and the reply is
                    // "0".
                    if (newJson.has("packageName")) {
                        String packageName = newJson.getString("packageName");
                        if (!TextUtils.isEmpty(packageName)) {
                            isAppInstall = SystemUtils.isAppInstalled(thisActivity, packageName);
                        }
                    }
                    // An invalid JSON string ends in the catch block and sends no reply.
                    functionAlipay.onCallBack(isAppInstall ? "1" : "0");
                    LogUtils.i("isAppInstall:" + (isAppInstall ? "1" : "0"));
                } catch (Exception e) {
                    Log.e(TAG, "isJTHYSInstall handler: ", e);
                }
            }
        });

        //scheme跳转APP
        bridgeWebView.registerHandler("openAppBySchema", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    LogUtils.i("openAppBySchema=", "openAppBySchema---------->" + data);
                    JSONObject object = new JSONObject(data);
                    String schema = object.getString("schema");
                    if (!TextUtils.isEmpty(schema)) {
                        Intent intent = null;
                        if ("jtDoctor://".equals(schema)) {
                            intent = Intent.parseUri("jtDoctor://launch", Intent.URI_INTENT_SCHEME);
                        } else {
                            intent = Intent.parseUri(schema, Intent.URI_INTENT_SCHEME);
                        }
                        // The intent gets the BROWSABLE category, and its explicit component and
                        // selector are cleared, so it resolves only through its action and data,
                        // like a link, rather than naming an internal component. If nothing
                        // handles it, startActivity throws and the page gets no reply.
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                    function.onCallBack("openAppBySchema");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //浏览器打开
        bridgeWebView.registerHandler("openBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("openBrowser=", "openBrowser---------->" + data);
                    JSONObject object = new JSONObject(data);
                    String url = object.getString("url");
                    // An empty url sends nothing to a browser but is still acknowledged.
                    if (!TextUtils.isEmpty(url)) {
                        Uri videoUri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                        startActivity(intent);
                    }
                    function.onCallBack("openBrowser");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //复制到剪切板
        bridgeWebView.registerHandler("copyToPasteboard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("copyToPasteboard=", "copyToPasteboard---------->" + data);
                    JSONObject object = new JSONObject(data);
                    String str = object.getString("key");
                    SystemUtils.SetClipboardData(str);
                    function.onCallBack("copyToPasteboard");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //获取剪切板最近一条内容
        bridgeWebView.registerHandler("getPasteboard", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    LogUtils.i("getPasteboard=", "getPasteboard---------->" + data);
                    // Clipboard reading is asynchronous: the page is answered from SystemUtils'
                    // callback, not from this handler directly.
                    SystemUtils.GetClipboardData(thisActivity, new SystemUtils.Fun() {
                        @Override
                        public void onCallBack(String result) {
                            function.onCallBack(result);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //日历写入事件
        bridgeWebView.registerHandler("goToCalendarScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    CalendarEventActivity.startActivity(thisActivity);
                    function.onCallBack("goToCalendarScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //下载图片
        bridgeWebView.registerHandler("downloadImgs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    // getString turns the urls value into text, whether the page sent a JSON array
                    // or a string holding one. Gson then parses that text into the String array.
                    String urls = object.getString("urls");
                    Gson gson = new Gson();
                    String[] strings = gson.fromJson(urls, String[].class);
                    // The names of the page handlers for progress and the final result default to
                    // "downloadProgress" and "downloadResult". They go to DownloadManager together
                    // with the WebView.
                    String progressHandler = "downloadProgress";
                    if (object.has("progressHandler")) {
                        progressHandler = object.getString("progressHandler");
                    }
                    String resultHandler = "downloadResult";
                    if (object.has("resultHandler")) {
                        resultHandler = object.getString("resultHandler");
                    }
                    DownloadManager.getInstance().batchDownload(thisActivity, "IMAGE_TYPE",
                            strings, progressHandler, resultHandler, bridgeWebView);
                    function.onCallBack("downloadImgs");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //下载视频
        bridgeWebView.registerHandler("downloadVideos", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String urls = object.getString("urls");
                    Gson gson = new Gson();
                    String[] strings = gson.fromJson(urls, String[].class);
                    String progressHandler = "downloadProgress";
                    if (object.has("progressHandler")) {
                        progressHandler = object.getString("progressHandler");
                    }
                    String resultHandler = "downloadResult";
                    if (object.has("resultHandler")) {
                        resultHandler = object.getString("resultHandler");
                    }
                    // Same as downloadImgs except for the "VEDIO_TYPE" type passed to
                    // DownloadManager.
                    DownloadManager.getInstance().batchDownload(thisActivity, "VEDIO_TYPE",
                            strings, progressHandler, resultHandler, bridgeWebView);
                    function.onCallBack("downloadVideos");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //红人榜界面
        bridgeWebView.registerHandler("rankingList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                // Echoes the data first, then opens the ranking list when a uid is stored, and the
                // login screen otherwise.
                if (!TextUtils.isEmpty(getUid())) {
                    startActivity(new Intent(thisActivity, RedListActivity.class));
                } else {
                    startActivity(new Intent(thisActivity, LoginActivity.class));
                }

            }
        });

        //进入聊天室
        bridgeWebView.registerHandler("enterChatRoom", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String roomId = "";
                    if (object.has("roomId")) {
                        roomId = object.getString("roomId");
                    }
                    // checkAuth defaults to "0" and roomId to "" when the page leaves them out.
                    String checkAuth = "0";
                    if (object.has("checkAuth")) {
                        checkAuth = object.getString("checkAuth");
                    }

                    ChatHelper.getInstance().enterChatRoom(thisActivity, roomId, getUid(), checkAuth);
                    function.onCallBack("enterChatRoom");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //进入群组
        bridgeWebView.registerHandler("enterChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    //聊天类型
                    String chatType = "";
                    if (object.has("chatType")) {
                        chatType = object.getString("chatType");
                    }
                    //聊天的id
                    String chatId = "";
                    if (object.has("chatId")) {
                        chatId = object.getString("chatId");
                    }
                    //名称
                    String chatName = "";
                    if (object.has("chatName")) {
                        chatName = object.getString("chatName");
                    }
                    //群聊成员数量
                    String memberCount = "";
                    if (object.has("memberCount")) {
                        memberCount = object.getString("memberCount");
                    }
                    //是否自动弹出群公告
                    String showAnnouncement = "0";
                    if (object.has("showAnnouncement")) {
                        showAnnouncement = object.getString("showAnnouncement");
                    }
                    // Missing fields are passed as "", except showAnnouncement, which defaults to
                    // "0".
                    ChatHelper.getInstance().enterChat(thisActivity, chatType, chatId, chatName, memberCount, showAnnouncement);
                    function.onCallBack("enterChat");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //弹起弹窗
        bridgeWebView.registerHandler("presentPopView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("presentPopView=", "弹起popView---->" + data);
                try {
                    Gson gson = new Gson();
                    // The whole data string is mapped straight onto AlertModal, with no JSONObject
                    // step.
                    AlertModal alertModal = gson.fromJson(data, AlertModal.class);
                    // Each dialog tap calls a page handler of the matching name, with an empty
                    // payload, through callH5.
                    DialogUtils.showWebViewDialog(thisActivity, alertModal, new AlertModal.Click() {

                        @Override
                        public void onClickContentImage() {
                            callH5("onClickContentImage");
                        }

                        @Override
                        public void onClickLeftButton() {
                            callH5("onClickBottomLeftButton");
                        }

                        @Override
                        public void onClickRightButton() {
                            callH5("onClickBottomRightButton");
                        }
                    });
                    function.onCallBack("presentPopView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //移除弹窗
        bridgeWebView.registerHandler("removePopView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Closes the dialog through DialogUtils, then replies.
                    DialogUtils.closeWebViewDialog();
                    function.onCallBack("removePopView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //微信分享小程序
        bridgeWebView.registerHandler("goToShareMiniProgramTST", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=", "分享链接-------->" + data);
                BaseActivity.storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareMiniProgram";
                try {
                    JSONObject object = new JSONObject(data);
                    // username and type are optional, but path, image and title are required by
                    // getString. The title is passed twice to shareMiniProg.
                    String username = object.optString("username");
                    String path = object.getString("path");
                    String image = object.getString("image");
                    String title = object.getString("title");
                    String type = object.optString("type");
                    // Maps type the same way as openMinProgram: "1" gives 1, "2" gives 2, and
                    // anything else gives 0.
                    int minPtype = 0;
                    if ("1".equals(type)) {
                        minPtype = 1;
                    } else if ("2".equals(type)) {
                        minPtype = 2;
                    }
                    if (!TextUtils.isEmpty(username)) {
                        WxShareUtils.shareMiniProg(path, username, image, title, title, minPtype);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //跳转视频合并界面
        bridgeWebView.registerHandler("goToVideoEdit", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToVideoEdit=", "视频合并-------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    // 视频地址
                    String url = object.has("url") ? object.getString("url") : "";
                    String count = object.has("count") ? object.getString("count") : "";
                    String date = object.has("date") ? object.getString("date") : "";
                    String title = object.has("title") ? object.getString("title") : "";
                    // isVertical defaults to "1", so the player opens in vertical mode unless the
                    // page sends another value. Other missing fields become "".
                    String isVertical = object.has("isVertical") ? object.getString("isVertical") : "1";
                    VideoPlayApiActivity.startActivity(thisActivity, "1".equals(isVertical),url, count, date, title);
                    function.onCallBack("goToVideoEdit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //下载base64图片
        bridgeWebView.registerHandler("downloadBase64Img", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("downloadBase64Img=", "base64字符串转为图片-------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    final String url = object.getString("url");
                    // Saving waits for permission. DownloadManager's callbacks post their toasts
                    // through runOnUiThread, so the toasts work whichever thread calls back.
                    requirePermissions(new CallBack() {
                        @Override
                        protected void onSuccess(File file) {
                            DownloadManager.getInstance().saveBase64Img(thisActivity, url, new DownloadManager.CallBack() {
                                @Override
                                protected void onSuccess(final File file) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (file != null) {
                                                toastUtil(thisActivity,"图片下载到: " + file.getPath());
                                            }
                                        }
                                    });
                                }

                                @Override
                                protected void onFailure() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastUtil(thisActivity,"图片下载失败，请稍后再试");
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        protected void onFailure() {

                        }
                    });
                    function.onCallBack("downloadBase64Img");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //刷新消息通知状态
        bridgeWebView.registerHandler("refreshNotificationMark", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("refreshNotificationMark=", "refreshNotificationMark----" + "->" + data);
                try {
                    // The unread notice count is fetched only for a logged-in user; the reply is
                    // sent either way.
                    if (!TextUtils.isEmpty(getUid())) {
                        // 获取消息通知状态
                        WebViewComHandler.getNoticeUnread(thisActivity, getAccessJwt());
                    }
                    function.onCallBack("refreshNotificationMark");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //分享图片到系统分享弹窗
        bridgeWebView.registerHandler("goToSystemSharing", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseActivity.storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享图片---------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    // text is required by getString, even though only a non-empty image list
                    // starts a share.
                    String urls = object.getString("urls");
                    Gson gson = new Gson();
                    final String[] strings = gson.fromJson(urls, String[].class);
                    final String text = object.getString("text");
                    // Progress is shown before permission is requested. The denial path hides it,
                    // and the share callbacks hide it on the UI thread when sharing succeeds or
                    // fails.
                    if (strings != null && strings.length > 0) {
                        showProgress(thisActivity);
                        requirePermissions(new CallBack() {
                            @Override
                            protected void onSuccess(File file) {
                                showProgress(thisActivity);
                                WxShareUtils.shareNativeImg(thisActivity, text, strings, new DownloadManager.CallBack() {
                                    @Override
                                    protected void onSuccess(File file) {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress(thisActivity);
                                            }
                                        });
                                    }

                                    @Override
                                    protected void onFailure() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress(thisActivity);
                                                toastUtil(thisActivity,"分享失败");
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            protected void onFailure() {
                                hideProgress(thisActivity);
                            }
                        });
                    }
                    function.onCallBack("goToSystemSharing");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //进入直播
        bridgeWebView.registerHandler("goToTaoBuTingLive", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=", "分享图片---------->" + data);
                try {
                    // DoubleUtils guards against a second tap arriving too soon after the first.
                    if (!DoubleUtils.isFastDoubleClick()) {//判断重复点击
                        LiveHelp.login(getUid(), getNickName(), getAccoutnToken(), getUid(), getUid());
                    }
                    function.onCallBack("goToTaoBuTingLive");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //进入直播，未登录时先跳转登录
        bridgeWebView.registerHandler("goToTaoBuTingLiveFromActivity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToTaoBuTingLiveFromActivity=", "---------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.has("type")) {
                        object.optString("type");
                    }
                    // Without a uid, the user is sent to login with this class as the source;
                    // otherwise the live login starts right away.
                    if (TextUtils.isEmpty(getUid())) {
                        MainApplication.sourceActivityToLoginClazz = PubWebViewActivity.class;
                        Intent intent = new Intent(thisActivity, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        LiveHelp.login(getUid(), getNickName(), getAccoutnToken(), getUid(), getUid());
                    }
                    function.onCallBack("goToTaoBuTingLiveFromActivity");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 查询当前应用通知开关状态
        bridgeWebView.registerHandler("checkNotificationPermissionStatus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Replies "1" when app notifications are enabled and "0" otherwise.
                    boolean isEnable = SystemUtils.appSystemNoticeStatus(thisActivity);
                    function.onCallBack(isEnable ? "1" : "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 去应用对应的通知设置界面
        bridgeWebView.registerHandler("goToNotificationPermissionSettings", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Opens the system notification settings for this app.
                    SystemUtils.openSystemNotification(thisActivity);
                    function.onCallBack("goToNotificationPermissionSettings");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //-----------与H5互相传值------------
    public void callH5LoginResult() {
        LogUtils.i("callH5LoginResult=", "callH5LoginResult:  ");
        try {
            // Sends uid, token, userkey and accessJwt from storeHelper, as a Gson-built JSON
            // object, to the page's userStatusOnChange handler. It runs when a logged-in user
            // calls goToLogin and whenever a CallH5 event arrives.
            Map<String, String> map = new HashMap<>();
            map.put("uid", storeHelper.getString("uid"));
            map.put("token", storeHelper.getString("accountToken"));
            map.put("userkey", storeHelper.getString("userKey"));
            map.put("accessJwt", storeHelper.getString("accessJwt"));

            Gson gson = new Gson();
            String json = gson.toJson(map);
            bridgeWebView.callHandler("userStatusOnChange", json, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } catch (Exception e) {
            LogUtils.i("callH5LoginResult=", "callH5LoginResult:  " + "fail " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tells the page the payment outcome by calling its payResult handler with {"payOrderNo":...,
     * "result":...}. The Alipay and unify-pay paths pass "success" or "fail"; the CMB listener and
     * TPayResult events pass their own codes unchanged.
     */
    public void showPayResult(String payOrderNo, String payResult) {
        LogUtils.d("newPayResult=", "showPayResult:  " + payOrderNo);
        try {
            Map<String, String> map = new HashMap<>();
            map.put("payOrderNo", payOrderNo);
            //交易状态  success  fail
            map.put("result", payResult);
            Gson gson = new Gson();
            String json = gson.toJson(map);
            if (bridgeWebView != null) {
                bridgeWebView.callHandler("payResult", json, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.i("newPayResult=", "showPayResult:  " + "fail " + payOrderNo);
            e.printStackTrace();
        }
    }

    /**
     * Calls a named page handler with an empty payload and ignores any reply; the popup dialog
     * uses it for its click events.
     */
    public void callH5(String methodName) {
        try {
            if (bridgeWebView != null) {
                bridgeWebView.callHandler(methodName, "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the URL currently shown, or null when the WebView has not been set up or the call
     * throws.
     */
    public String getWebViewUrl() {
        try {
            if (bridgeWebView != null) {
                return bridgeWebView.getUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //视频下载
    public void videoDownload(final String url) {
        LogUtils.d("download=", "url--->" + url);
        // Runs on a background thread. The target path comes from FileUtils for this URL, so a
        // second download of the same URL finds the existing file and is not fetched again.
        String downloadVideoFile = FileUtils.getDownloadVideoFile(thisActivity, url);
        File file = new File(downloadVideoFile);
        try {
            // Connects with a 3-second timeout. Any response other than HTTP 200 throws and leads
            // to the failure toast.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //文件不存在时才下载
                if (!file.exists()) {
                    // The file is created before copying. If the copy fails, the partial file is
                    // deleted and the error is rethrown to the outer handler, so the album step in
                    // finally finds no file.
                    file.createNewFile();
                    final String finalDownloadVideoFile = downloadVideoFile;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    // Copies the body in 1 KB chunks. The nested finally closes the output stream
                    // even when closing the input stream throws.
                    try {
                        is = connection.getInputStream();
                        fos = new FileOutputStream(file);
                        byte[] bb = new byte[1024];
                        int len = -1;
                        while ((len = is.read(bb)) != -1) {
                            fos.write(bb, 0, len);
                        }
                    } catch (Exception e) {
                        file.delete();
                        throw e;
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    }
                    LogUtils.i("download=", "downloadSuccess-->" + finalDownloadVideoFile);
                    // Toasts must run on the main thread. The Handler is created inside
                    // runOnUiThread so it binds to the main looper; the background thread has
                    // none. The 2-second delay keeps the progress dialog up for at least that long
                    // on every path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress(thisActivity);
                                    toastUtilLong(thisActivity,"下载完成!视频存储至" + finalDownloadVideoFile);
                                }
                            }, 2000);

                        }
                    });
                } else {
                    // An existing file skips the network copy and reports where the earlier
                    // download is stored.
                    final String finalDownloadVideoFile1 = downloadVideoFile;
                    LogUtils.i("download=", "downloadFail-->" + "视频已存在");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress(thisActivity);
                                    toastUtilLong(thisActivity,"视频已下载!存储在" + finalDownloadVideoFile1);
                                }
                            }, 2000);

                        }
                    });
                }
            } else {
                // A status other than HTTP 200 is turned into an exception so it shares the
                // failure path.
                throw new Exception();
            }
        } catch (Exception e) {
            LogUtils.i("download=", "下载失败---->" + e.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(thisActivity);
                            toastUtilLong(thisActivity,"下载失败!");
                        }
                    }, 2000);

                }
            });

        } finally {
            // Runs on success, on an earlier download and on failure. Only an existing file is
            // copied into the album and announced to the media scanner.
            LogUtils.i("download=", "发送到系统视频里");
            final String finalDownloadVideoFile2 = downloadVideoFile;
            try {
                if (file.exists()) {
                    FileUtils.saveFileToAlbum(thisActivity, "VEDIO_TYPE",finalDownloadVideoFile2);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + finalDownloadVideoFile2)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //图片下载
    public void downImg(final String imgUrl) {
        LogUtils.i("downloadImg=", "要下载的图片----->" + imgUrl);
        // Runs on a background thread started by the downloadImg handler. The bitmap is needed
        // only for non-HTTP sources; SavaImage downloads HTTP URLs again on its own.
        Bitmap bitmap = GetImageInputStream(imgUrl);
        String btpfile = "";
        // API levels above ECLAIR_MR1 save into Pictures/TSTImg/; older ones use DCIM/TSTImg/.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            btpfile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath() + "/TSTImg/";
        } else {
            btpfile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + "/TSTImg/";
        }
        // The toast reports the path SavaImage returns, which it returns even when saving failed.
        final String pathHome  = SavaImage(bitmap, btpfile, imgUrl);
        // The toast needs the main thread, because this method runs on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastUtil(thisActivity,"图片下载到: " + pathHome);
            }
        });
    }


    // 网上连接 获取bitmap对象
    public Bitmap GetImageInputStream(String imageurl) {
        // Returns null when loading or decoding fails.
        Bitmap bitmap = null;
        try {
            // "http..." sources are fetched with a 6-second connect timeout. Anything else is
            // treated as base64 image data, with an optional "data:image/png;base64," prefix
            // removed first.
            if (imageurl.startsWith("http")) {
                URL url = new URL(imageurl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(6000);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                InputStream inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } else {
                String base64dj = "data:image/png;base64,";
                String base64 = imageurl.replace(base64dj, "");
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                for (int i = 0; i < bytes.length; ++i) {
                    if (bytes[i] < 0) {//调整异常数据
                        bytes[i] += 256;
                    }
                }
                InputStream inputStream = new ByteArrayInputStream(bytes);
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 保存图片
    public String SavaImage(Bitmap bitmap, String fileName, String url) {

        String suffix = suffixUrl(url);
        String absPath = fileName + ((TextUtils.isEmpty(suffix) || !suffix.contains(".")) ? System.currentTimeMillis() + ".png" : suffix);
        File file = new File(absPath);
        try {
            // mkdir creates only the last directory level, so the directory above TSTImg must
            // already exist.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            // An existing file with the same name is kept as it is, and its path is still
            // returned.
            if (!file.exists()) {
                InputStream is = null;
                if (url.startsWith("http")) {
                    // For HTTP sources the original bytes are downloaded again with a 3-second
                    // timeout. A status other than HTTP 200 throws, and the catch deletes the
                    // empty file created here.
                    file.createNewFile();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(3000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();
                    } else {
                        throw new Exception();
                    }
                } else {
                    // Non-HTTP sources are written as PNG from the decoded bitmap at quality 100.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    is = new ByteArrayInputStream(baos.toByteArray());
                }
                FileOutputStream fous = null;
                try {
                    fous = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int temp = 0;
                    // Copies in 1 KB chunks; the nested finally closes the input stream even when
                    // closing the output stream throws.
                    while ((temp = is.read(buffer)) != -1) {
                        fous.write(buffer, 0, temp);
                    }
                } finally {
                    try {
                        if (fous != null) {
                            fous.close();
                        }
                    } finally {
                        is.close();
                    }
                }
                LogUtils.i("downloadImg", "success");
            }
        } catch (Exception e) {
            // Any failure removes the file so that no partial image remains at absPath.
            file.delete();
            LogUtils.i("downloadImg=", "error---->" + e.toString());
        } finally {
            // 其次把文件插入到系统图库
            Log.i("downloadImg=", "发送广播到到系统相册");
            // The media scanner is told about absPath on every path, including failures.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absPath)));
        }

        return absPath;
    }

    //分析连接后缀
    public static String suffixUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("/");
            String tf = split[split.length - 1];
            LogUtils.i("download=", "fileName--->" + tf);
            return tf;
        }
        return "default.mp4";
    }

    /**
     * 点击底部返回到rn
     *
     * @param checkBtn
     */
    public void goToRn(String checkBtn) {
        // Stores the tab key under checkBtn in storeHelper and then starts MainActivity; this
        // activity stays on the stack.
        Log.i("weburl=", "h5传过来的参数---->" + checkBtn);
        storeHelper.setString("checkBtn", checkBtn);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 完成url 及相关链接
     *
     * @param params
     * @return
     */
    public String completeUrl(String params) {
        // Turns the params key into a full URL. A key may be a named page, a storeHelper key
        // holding a URL, a StoreKey key, or a literal URL. The result then has legacy hosts
        // rewritten and, unless BlackNameUtils.isBlack matches it, gets the login parameters
        // added. It also sets back_layout visibility and refresh enabling, so it must run after
        // those views are found.
        String uid = getUid();
        String userKey = getUserKey();
        // A stored value under the same key overrides the UrlUtils default in most branches below.
        String paramsUrl = storeHelper.getString(params);
        // Every order tab shares one order URL, the stored "order" or UrlUtils.order, with
        // "&from=app&select=" and the key added. "waitPay-order" becomes
        // <orderUrl>&from=app&select=waitPay-order.
        if (TextUtils.equals("all-order", params) || TextUtils.equals("waitPay-order", params) || TextUtils.equals("waitDelivery-order", params) || TextUtils.equals("waitGoods-order", params)
                || TextUtils.equals("waitEvaluate-order", params) || TextUtils.equals("cancel-order", params)) {
            if (TextUtils.isEmpty(storeHelper.getString("order"))) {
                params = UrlUtils.order + "&from=app&select=" + params;
            } else {
                params = storeHelper.getString("order") + "&from=app&select=" + params;
            }
        } else if (TextUtils.equals("myDistriubtion", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.myDistriubtion;
            } else {
                params = paramsUrl;
            }
        } else if (TextUtils.equals("o2oDistribution", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.o2oDistribution;
            } else {
                params = paramsUrl;
            }
        } else if (TextUtils.equals("storeOnline", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.storeOnline;
            } else {
                params = paramsUrl;
            }
        } else if (TextUtils.equals("secondPassword", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.secondPassword;
            } else {
                params = paramsUrl;
            }
        } else if (TextUtils.equals("giftPacks", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.giftPacks;
            } else {
                params = paramsUrl;
            }
        } else if (TextUtils.equals("serviceCharge", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.serviceCharge;
            } else {
                params = paramsUrl;
            }
        } else if (TextUtils.equals("tstClassroom", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.tstClassroom;
            } else {
                params = paramsUrl;
            }
        } else if (TextUtils.equals("afterSales", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.refundOrder;
            } else {
                params = paramsUrl;
            }
        } else if (TextUtils.equals("brandMerchants", params)) {
            if (TextUtils.isEmpty(paramsUrl)) {
                params = UrlUtils.brandMerchants;
            } else {
                params = paramsUrl;
            }
        } else {
            // Keys not listed above use the stored URL first, then StoreKey.getValue. If both are
            // empty, params is kept as given, so a literal URL passes through unchanged.
            if (TextUtils.isEmpty(paramsUrl)) {
                String value = StoreKey.getValue(params);
                if (!TextUtils.isEmpty(value)) {
                    params = value;
                }
            } else {
                params = paramsUrl;
            }
        }
        // Only the first matching rewrite runs, and the order matters. "legacy.example" is part of
        // all three specific host names, so testing it first would turn "apprn.legacy.example"
        // into "apprn.current.example" instead of "app.current.example".
        if (params.contains("apprn.legacy.example")) {
            params = params.replace("apprn.legacy.example", "app.current.example");
        } else if (params.contains("apph5.legacy.example")) {
            params = params.replace("apph5.legacy.example", "appstore.current.example");
        } else if (params.contains("community.legacy.example")) {
            params = params.replace("community.legacy.example", "appcommunity.current.example");
        } else if (params.contains("legacy.example")) {
            params = params.replace("legacy.example", "current.example");
        }

        LogUtils.i("webview=", "无参url----->" + params);
        // The credentials go into the query string. A URL with "?" after its first character gets
        // them appended with "&"; any other URL starts a query with "?". uuid repeats userKey and
        // appid repeats uid.
        if (!BlackNameUtils.isBlack(params)) {
            if (params.indexOf("?") > 0) {
                params = params + "&uid=" + uid + "&userKey=" + userKey + "&accountToken=" + getAccoutnToken() + "&isabroad=" + getIsabroad() + "&appVersion=" + getVersionCode()
                        + "&versionString=" + getVersionName() + "&uuid=" + userKey + "&appid=" + uid + "&isNative=1&accessJwt=" + getAccessJwt();
            } else {
                params = params + "?uid=" + uid + "&userKey=" + userKey + "&accountToken=" + getAccoutnToken() + "&isabroad=" + getIsabroad() + "&appVersion=" + getVersionCode()
                        + "&versionString=" + getVersionName() + "&uuid=" + userKey + "&appid=" + uid + "&isNative=1&accessJwt=" + getAccessJwt();
            }
        }

        // Flags in the final URL control native chrome: navigator=1 shows the native back bar, and
        // nativeRefresh=1 enables pull-to-refresh.
        if (params.contains("navigator=1")) {
            back_layout.setVisibility(View.VISIBLE);
        } else {
            back_layout.setVisibility(View.GONE);
        }
        if (params.contains("nativeRefresh=1")) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }
        // 不输出含登录凭证的查询参数
        int queryStart = params.indexOf("?");
        // With no "?" the whole URL is logged, because then it carries no query at all.
        LogUtils.d("webview=", "url----->" + (queryStart >= 0 ? params.substring(0, queryStart) : params));
        return params;
    }

    /**
     * Steps back through the WebView history first and leaves the activity only when there is no
     * earlier page.
     */
    @Override
    public void onBackPressed() {
        if (bridgeWebView.canGoBack()) {
            bridgeWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 重新加载
     */
    public void errorRefresh() {
        // Reloads the start URL, not the failed page, when the user taps the refresh text on the
        // error layout.
        if (!TextUtils.isEmpty(loadUrl) && bridgeWebView != null) {
            bridgeWebView.loadUrl(loadUrl);
        }
    }

    //下拉刷新，延时后重新加载页面
    class OnRefresh implements OnRefreshListener {

        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // Ends the refresh animation after 2000 ms. The reload is posted with the same 2000 ms
            // delay, so it starts as the header closes.
            refreshlayout.finishRefresh(2000, true);
            // reload repeats whatever page is current, while loadUrl only decides whether there is
            // anything to reload.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(loadUrl)) {
                        bridgeWebView.reload();
                    }
                }
            }, 2000);

        }
    }

    public int getPosition(String str, int ciShu) {
        char[] chars = str.toCharArray();
        int num = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '/') {
                num++;
            }
            if (num == ciShu) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Takes the Alipay result from the payment thread (message 1) onto the main thread, shows a
     * toast and reports the outcome to the page.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The message object is the map returned by payV2; PayResult reads its result
                    // status from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    String payResultStr = "fail";
                    Log.i("alipay=", "resultInfo---->" + resultInfo);
                    // Only "9000" counts as success. "8000" gets the pay_loading toast but is
                    // still reported as "fail", and every other status gets the pay_fail toast.
                    if (TextUtils.equals(resultInfo, "9000")) { //-成功
                        toastUtil(thisActivity,getString(R.string.pay_success));
                        payResultStr = "success";
                    } else if (TextUtils.equals(resultInfo, "8000")) {//-正在处理中，；
                        payResultStr = "fail";
                        toastUtil(thisActivity,getString(R.string.pay_loading));
                    } else {
                        payResultStr = "fail";
                        toastUtil(thisActivity,getString(R.string.pay_fail));
                    }
                    //返回订单状态
                    showPayResult(payOrderNo, payResultStr);
                    // The outcome is reported against payOrderNo, which is whatever getOrderCode
                    // stored last.
                    break;
            }
        }
    };

    //chooseFile
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On Lollipop and later only REQUEST_SELECT_FILE is handled, and other request codes are
        // ignored without a toast. Below Lollipop, FILECHOOSER_RESULTCODE is handled and any other
        // code shows the upload-failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                // parseResult turns a cancelled chooser into null, and the callback is cleared so
                // the next chooser request starts clean.
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled chooser or a missing result intent answers the page with null, so the
            // page is never left waiting.
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
    }

    /**
     * A unify-pay result event passes its errCode unchanged to the page as the result. With no
     * threadMode given, EventBus calls this on the posting thread, whatever the method name says.
     */
    @Subscribe
    public void onEventMainThread(TPayResult sMessage) {
        if (sMessage != null) {
            showPayResult(payOrderNo, sMessage.errCode);
        }
    }

    /**
     * A CallH5 event pushes the current stored credentials to the page, for example so the page
     * learns of a new login.
     */
    @Subscribe
    public void onEventMainThread(CallH5 callH5) {
        callH5LoginResult();
    }

    /**
     * Both back images close the activity; the error layout's refresh text reloads the start URL.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.back_img_error:
                finish();
                break;
            case R.id.refresh_now_text:
                errorRefresh();
                break;
        }
    }

    //设置状态栏亮色 暗色文字和图标
    private void setStatusTextColor() {
        // Dark status icons are used only for a light solid colour. Image backgrounds and dark
        // colours keep light icons. Each branch replaces the whole set of system UI flags.
        if ("color".equals(statusType) && ColorUtil.isLightColor(Color.parseColor(statusValue))) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    //设置statusBar高度
    private void setStatusBarHeight() {
        // Called from onCreate before initView, so it finds status_bar_img itself. It sizes the
        // strip to SystemUtils.statusBarHeight so that it exactly fills the area under the
        // transparent status bar.
        try {
            status_bar_img = findViewById(R.id.status_bar_img);
            ViewGroup.LayoutParams layoutParams = status_bar_img.getLayoutParams();
            layoutParams.height = SystemUtils.statusBarHeight;
            status_bar_img.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Log.e(TAG, "setStatusBarHeight: ", e);
        }
    }

    /**
     * 解析并拼接Url
     *
     * @param url
     * @return
     */
    private String parseUrl(String url) {

        String uid = getUid();
        String userKey = getUserKey();

        Map<String, String> map = new HashMap();
        String query = Uri.parse(url).getEncodedQuery();
        String[] tempQuery = query.split("&");
        String baseUrl = url.replace(query, "");
        for (String pair : tempQuery) {
            String[] pairs = pair.split("=");
            map.put(pairs[0], pairs[1]);
        }

        map.put("userKey", userKey);
        map.put("accountToken", getAccoutnToken());
        map.put("isabroad", getIsabroad());
        map.put("appVersion", getVersionCode());
        map.put("versionString", getVersionName());
        map.put("uuid", userKey);
        map.put("appid", uid);
        map.put("isNative", "1");
        map.put("accessJwt", getAccessJwt());
        map.remove("uid");
        String newUrl = baseUrl.contains("?") ? baseUrl + "&uid=" + uid : baseUrl + "?uid=" + uid;
        StringBuffer sb = new StringBuffer(newUrl);
        Set<String> set = map.keySet();
        for (String key : set) {
            sb.append("&");
            sb.append(key).append("=").append(map.get(key));
        }

        return sb.toString();
    }

    /**
     * Entry point for other screens. params may be a page key or a URL, which completeUrl resolves
     * in onCreate.
     */
    public static void startWeb(Context context, String params) {
        Intent intent = new Intent(context, PubWebViewActivity.class);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * @param callBack 获取某权限成功的回调
     */
    private void requirePermissions(final CallBack callBack) {
        // From Marshmallow on, storage and camera permission are requested together through
        // PermissionsManager. Earlier versions grant them at install time, so onSuccess runs at
        // once. In every case onSuccess receives null as its File.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //若SDK版本大于等于6.0，则进行运行时权限申请
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(thisActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            callBack.onSuccess(null);
                        }

                        @Override
                        public void onDenied(String permission) {
                            try {
                                // A denial runs the failure callback, then shows the
                                // camera-permission toast.
                                callBack.onFailure();
                                //若拒绝所申请的权限，则弹出Toast
                                toastUtil(thisActivity,getString(R.string.check_camera_permissions));
                            } catch (Exception e) {
                                Log.i(TAG, "onDenied: " + e.getMessage());
                            }
                        }
                    });
        } else {
            //若SDK版本小于6.0，则被默认为已授权，不再进行运行时权限申请
            callBack.onSuccess(null);
        }
    }

    /**
     * 权限回调
     *
     * @param requestCode  The request code passed in ActivityCompat.requestPermissions(android.app.Activity, String[], int)
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsManager needs the grant results forwarded here to run the pending
        // PermissionsResultAction.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Continuation for requirePermissions. onSuccess runs once permission is granted and onFailure
     * when it is denied; the File argument is always null when requirePermissions calls it.
     */
    public abstract static class CallBack {
        /**
         * 权限申请成功的回调。
         */
        protected abstract void onSuccess(File result);

        /**
         * 权限申请失败的回调。
         */
        protected abstract void onFailure();
    }

    /**
     * Unify-pay plugin callback: "0000" is reported as "success". "1003" gets the uninstall_alipay
     * toast, and every code other than "0000" is reported as "fail" against payOrderNo.
     */
    @Override
    public void onResult(String resultCode, String resultInfo) {
        try {
            String payResultStr = "fail";
            if ("0000".equals(resultCode)) {
                payResultStr = "success";
            } else if ("1003".equals(resultCode)) {
                toastUtil(thisActivity,thisActivity.getString(R.string.uninstall_alipay));
            }
            //返回订单状态
            showPayResult(payOrderNo, payResultStr);
            LogUtils.i("unifyPay=", "resultCode:  " + resultCode + "-----" + "resultInfo:  " + resultInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
