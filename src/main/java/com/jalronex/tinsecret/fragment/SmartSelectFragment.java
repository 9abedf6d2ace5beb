/*
 * Hosts a JS-bridge WebView page whose address is built from stored user credentials, and answers
 * the page's calls to dozens of named native handlers for storage, navigation, payment, sharing,
 * downloads, chat and system settings. onCreateView registers the fragment with EventBus, sizes
 * the status-bar spacer and runs initView, which tunes WebSettings, registers every handler, loads
 * the page, then installs the page and chrome clients. Native results go back to the page through
 * callHandler, for example "payResult" and "userStatusOnChange", while the blocking payment result
 * crosses to the main thread via mHandler. Downloads run on plain threads and post their toasts
 * with runOnUiThread; file-chooser callbacks wait in mUploadMessage or uploadMessage until
 * onActivityResult. onResume rebuilds and reloads the page once whenever
 * MainApplication.freshSmartSelect is set.
 */
package com.jalronex.tinsecret.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.LayoutInflater;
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
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.CalendarEventActivity;
import com.jalronex.tinsecret.activity.LoginActivity;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.activity.MyCoinActivity;
import com.jalronex.tinsecret.activity.PdfActivity;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.activity.RedListActivity;
import com.jalronex.tinsecret.activity.SearchActivity;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.base.ColorUtil;
import com.jalronex.tinsecret.base.DownloadManager;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.SystemUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.base.WxShareUtils;
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.base.view.CustomerBridgeWebViewClient;
import com.jalronex.tinsecret.base.view.ProgressBridgeView;
import com.jalronex.tinsecret.camera.CameraActivity;
import com.jalronex.tinsecret.chat.DialogUtils;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsResultAction;
import com.jalronex.tinsecret.chat.sdk.ChatHelper;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;
import com.jalronex.tinsecret.cmbPay.CallBackResultListener;
import com.jalronex.tinsecret.customView.StoreHouseHeader;
import com.jalronex.tinsecret.gsonResponse.AlertModal;
import com.jalronex.tinsecret.hhPay.HhPayAct;
import com.jalronex.tinsecret.payFor.PayResult;
import com.jalronex.tinsecret.udesk.UdeskH5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the views wired in initView; onClick picks the action by view id.
 */
public class SmartSelectFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SmartSelectFragment";
    private View view;
    private LinearLayout back_layout;
    private SmartRefreshLayout refreshLayout;
    private ProgressBridgeView bridgeWebView;
    private ImageView back_img, back_img_error;
    private WebSettings webSettings;
    private Button test_btn;
    /**
     * Full page address produced by completeUrl. errorRefresh and OnRefresh reload it, and
     * isSameHost compares links against it to decide whether they stay in-app. An empty value
     * suppresses every load and reload that checks it.
     */
    private String loadUrl = "";
    /**
     * Set by either onReceivedError overload and consumed by the next onPageFinished, which then
     * leaves the error layout showing instead of swapping back to the page.
     */
    private boolean webIsError = false;
    private String urlHome;
    /**
     * Starts empty and is the value handed to getStoreHost when the page calls the "getStoreHost"
     * handler.
     */
    private String hostStr = "";
    private LinearLayout error_layout;
    private TextView refresh_now_text;
    /**
     * Read by setStatusTextColor: only the value "color" makes it parse statusValue as a color
     * string, such as the default "#7e7e7e", to pick light or dark status-bar icons.
     */
    private String statusType = "color";
    private String statusValue = "#7e7e7e";
    private ImageView status_bar_img;
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy clears it.
     */
    public static boolean isFront = false;
    /**
     * Order number last sent by the page through "getOrderCode". The Alipay, unifyPay and CMBPay
     * flows report it back in payResult. It stays "" until the page sends one, and a later order
     * overwrites it.
     */
    private String payOrderNo = "";



    /**
     * Host activity captured in onAttach, so it is set before onCreateView runs. The handlers use
     * it for intents, toasts and SDK calls.
     */
    public Activity thisActivity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        thisActivity = (Activity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_smartselect, container, false);
        // EventBus.register throws when the same subscriber is registered twice. onCreateView can
        // run again for the same fragment instance when its view is recreated, so registration is
        // guarded; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // setStatusBarHeight looks up the spacer inside view, so it needs the inflated layout
        // assigned just above.
        setStatusBarHeight();
        initView();
        return view;
    }

    /**
     * On Android M and later, lets content draw under a transparent status bar and then resizes
     * the spacer image to the status-bar height so the page is not covered. Earlier releases keep
     * their default bar.
     */
    private void initTopBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            // 需要加上以下的设置才能透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            setStatusBarHeight();
        }
    }

    /**
     * Binds views, configures the WebView and loads the page. Order matters: refreshLayout is
     * looked up before completeUrl because completeUrl toggles its pull-to-refresh.
     * registerHandler runs before loadUrl so the handlers exist by the time the page starts
     * calling them.
     */
    public void initView() {
        back_layout = view.findViewById(R.id.back_layout);
        back_img = view.findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        back_img_error = view.findViewById(R.id.back_img_error);
        back_img_error.setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Must follow the refreshLayout lookup above, because completeUrl calls setEnableRefresh
        // on it.
        loadUrl = completeUrl();
        test_btn = view.findViewById(R.id.test_btn);
        test_btn.setOnClickListener(this);
        status_bar_img = view.findViewById(R.id.status_bar_img);
        //设置 Header
        refreshLayout.setRefreshHeader(new StoreHouseHeader(thisActivity,10));
        //禁用上拉加载功能
        refreshLayout.setEnableLoadMore(false);
        // OnRefresh reloads the page two seconds after a pull. It only fires when completeUrl
        // enabled refreshing because the URL carried nativeRefresh=1.
        refreshLayout.setOnRefreshListener(new OnRefresh());
        bridgeWebView = view.findViewById(R.id.bridgeWebView);
        error_layout = view.findViewById(R.id.error_layout);
        refresh_now_text = view.findViewById(R.id.refresh_now_text);
        refresh_now_text.setOnClickListener(this);

        webSettings = bridgeWebView.getSettings();
        // Appends " VersionString/" plus the app's version name to the default user agent, so the
        // page can detect the app and its version from the request header or navigator.userAgent.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + " VersionString/" + getVersionName());
        LogUtils.i("userAgent","userAgent: " + webSettings.getUserAgentString());

        // Lets page media start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true); //支持JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);//不阻止加载网络图片
        webSettings.setUseWideViewPort(true);   //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);  //缩放至屏幕的大小
        webSettings.setSupportZoom(true);   //支持缩放
        // Mixed-content mode exists from Lollipop on; compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        //字体缩放
        webSettings.setTextZoom(100);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        registerHandler();
        // No page is loaded when completeUrl returned empty; later reloads check the same
        // condition.
        if (!TextUtils.isEmpty(loadUrl)) {
            bridgeWebView.loadUrl(loadUrl);
        }

        bridgeWebView.setDrawingCacheEnabled(true);
        bridgeWebView.buildDrawingCache();
        bridgeWebView.buildLayer();

        // Each override calls super first so the bridge client's own handling still runs before
        // the error layout is toggled.
        bridgeWebView.setWebViewClient(new CustomerBridgeWebViewClient(bridgeWebView) {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                LogUtils.i("","onPageFinished-->" + s);
                // Worked order: a main-frame failure sets webIsError and shows error_layout. The
                // finish that follows only clears the flag, so the error stays visible. The next
                // load that finishes without an error swaps back to refreshLayout.
                if (webIsError) {
                    webIsError = false;
                } else {
                    error_layout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.i("webview=", "webError1111111");
                webIsError = true;
                // This legacy overload still sets webIsError. From Android M on, though, the
                // request-based overload below decides whether to show the error layout, which
                // keeps subresource failures from hiding the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                error_layout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.i("webview=", "webError222222");

                //在6.0之前无法保证onReceivedError一定是在主页面请求发生错误时才进行回调,
                // 这样就有可能对非主页面请求错误也进行了页面加载错误的处理, 因此我们只在onReceivedError
                // 確保是主页面请求错误时才调用导航到错误页面。
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    webIsError = true;

                    error_layout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        });

        bridgeWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (bridgeWebView != null){
                    // Forwards load progress, 0 to 100, to ProgressBridgeView's indicator before
                    // the default handling runs.
                    bridgeWebView.progressChange(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // Older WebView builds call these openFileChooser signatures by name; they are not
            // part of the public WebChromeClient API, hence no @Override. Each opens an image-only
            // picker and parks the single-Uri callback in mUploadMessage until onActivityResult
            // answers FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser still waiting for an answer is first cancelled with null. A callback
                // that never receives a value would leave that earlier upload hanging.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();

                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    toastUtil(thisActivity, "Cannot Open File Chooser");
                    return false;
                }
                return true;
            }

            // Same image-only picker for the three-argument call; the result again lands in
            // mUploadMessage.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }


            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // DialogUtils.askLocation receives the origin and the callback so it can answer
                // the page's location request itself.
                DialogUtils.askLocation(thisActivity, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    /**
     * 注册方法
     */
    public void registerHandler() {

        // The handlers below are registered by name. Each receives the page's data string, usually
        // JSON, and answers through CallBackFunction. In most handlers any parse or runtime
        // exception is caught, so the page simply gets no reply. setLocalStorage stores data via
        // setDataFromH5 and replies with its return value.
        bridgeWebView.registerHandler("setLocalStorage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {

                    String dataH5 = setDataFromH5(data);
                    LogUtils.i("DataFromH5=","回调str: " + dataH5);
                    function.onCallBack(dataH5);
                } catch (Exception e) {
                    LogUtils.i("DataFromH5=","exception: " + e.toString());
                }
            }
        });

        // Replies with getDataFromH5's result for the requested data; on an exception nothing is
        // sent back.
        bridgeWebView.registerHandler("getLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    function.onCallBack(getDataFromH5(data));
                } catch (Exception e) {

                }
            }
        });

        bridgeWebView.registerHandler("getStoreHost", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    function.onCallBack(getStoreHost(hostStr));
                } catch (Exception e){

                }
            }
        });

        bridgeWebView.registerHandler("deleteLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Deletes via deleteDataFromH5, then replies with the handler name as an
                    // acknowledgement, a pattern most handlers below repeat.
                    deleteDataFromH5(data);
                    function.onCallBack("deleteLocalStorage");
                } catch (Exception e){

                }
            }
        });
        //gotopdf
        bridgeWebView.registerHandler("goToInvoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Reads url, type, title and orderNo. navigatorTitle replaces the default
                    // invoice title only when type is "pdf". Missing keys leave "", or the default
                    // title, rather than throwing.
                    final String title = getString(R.string.invoice);

                    JSONObject object = new JSONObject(data);
                    String urlStr = "", name = title,orderNo = "";
                    String type = "";
                    String fileTitle = "";
                    if (object.has("url")) {
                        urlStr = object.getString("url");
                    }
                    if (object.has("type")) {
                        type = object.getString("type");
                    }
                    if ("pdf".equals(type)) {
                        if (object.has("navigatorTitle")) {
                            name = object.getString("navigatorTitle");
                        }
                    }
                    if (object.has("title")) {
                        fileTitle = object.getString("title");
                    }
                    if (object.has("orderNo")){
                        orderNo = object.getString("orderNo");
                    }
                    // Copied into finals so the Runnable can capture them. The download does
                    // network and file I/O, so it runs on a new thread, and the page is
                    // acknowledged at once, before the file arrives.
                    final String urlStr2 = urlStr;
                    final String name2 = name;
                    final String orderNo2 = orderNo;
                    final String fileTitle2 = fileTitle;
                    new Thread(new Runnable(){
                        @Override
                        public void run(){
                            downLoadPdf(urlStr2,name2,orderNo2,fileTitle2);
                        }
                    }).start();
                    function.onCallBack("goToInvoice");
                } catch (Exception e){

                }
            }
        });

        bridgeWebView.registerHandler("getOrderCode", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Stores orderCode in payOrderNo for later payment reports. When the key is
                    // absent, the previous order number stays.
                    JSONObject object = new JSONObject(data);
                    if (object.has("orderCode")) {
                        LogUtils.i("newPayResult=","orderCode:  " + object.getString("orderCode"));
                        payOrderNo = object.getString("orderCode");
                    }
                    function.onCallBack("getOrderCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("contactService", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String mainCommercial = "";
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
                    // mainCommercial "1" opens the UdeskHelp chat with the signed-in user's
                    // credentials and the order title. "0" opens UdeskH5 only when euid is
                    // non-empty. Any other value opens nothing, but the page is still
                    // acknowledged.
                    if ("1".equals(mainCommercial)) {
                        UdeskHelp.getInstance().entryChat(getActivity(), getUid(), getUserKey(), getAccoutnToken(), getAccessJwt(), getNickName(), orderTitle);
                    } else if ("0".equals(mainCommercial)) {
                        if (!TextUtils.isEmpty(euid)) {
                            UdeskH5.startKefu(getActivity(), euid, getUid(), getNickName(), orderTitle);
                        }
                    }
                    function.onCallBack("contactService");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("alipay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    LogUtils.i("alipay=","message from h5 --->" + data);
                    // payload is required: a missing key throws, and the page is told of a failed
                    // payResult for payOrderNo. Otherwise the page learns the outcome through
                    // showPayResult from mHandler, not through this callback.
                    JSONObject object = new JSONObject(data);
                    final String orderInfo = object.getString("payload");
                    LogUtils.i("alipay=", "payload------>" + orderInfo);
                    // PayTask.payV2 blocks until the payment UI returns, so it runs on its own
                    // thread. The result map travels to the main-thread mHandler as a message with
                    // what set to 1.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(thisActivity);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    showPayResult(payOrderNo, "fail");
                }
            }
        });

        /**
         * 新的支付宝支付
         */
        bridgeWebView.registerHandler("unifyPay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    LogUtils.i("unifyPay=","报文 --->" + data);
                    JSONObject object = new JSONObject(data);
                    String payData = object.getString("payload");
                    LogUtils.i("unifyPay=", "payload------>" + payData);
                    UnifyPayPlugin payPlugin = UnifyPayPlugin.getInstance(thisActivity);
                    UnifyPayRequest request = new UnifyPayRequest();
                    // Result code "0000" is reported as "success". "1003" shows the
                    // uninstall_alipay toast and, like every other code, is reported as "fail".
                    // The listener is attached before sendPayRequest so an immediate result is not
                    // missed. An exception while building the request is swallowed, and no result
                    // is sent.
                    payPlugin.setListener(new UnifyPayListener() {

                        @Override
                        public void onResult(String s, String s1) {
                            try {
                                String payStstus = "fail";
                                if ("0000".equals(s)) {
                                    payStstus = "success";
                                } else if ("1003".equals(s)) {
                                    toastUtil(thisActivity, thisActivity.getString(R.string.uninstall_alipay));
                                }
                                showPayResult(payOrderNo, payStstus);
                                LogUtils.i("unifyPay=", "resultCode:  " + s + "-----resultInfo:  " + s1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    request.payChannel = "02";
                    request.payData = payData;
                    payPlugin.sendPayRequest(request);
                } catch (Exception e) {

                }
            }
        });


        /**
         * 招商支付
         */
        bridgeWebView.registerHandler("CMBPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("nativeCMB","招行支付--->" + data);
                    JSONObject object = new JSONObject(data);
                    String payload = object.getString("payload");

                    // CallBackActivity receives the current payOrderNo. Its listener reports
                    // whatever order number and result it hands back, rather than re-reading the
                    // field.
                    CallBackActivity callBackActivity = new CallBackActivity(thisActivity, payOrderNo, new CallBackResultListener() {
                        @Override
                        public void payResult(String orderNo, String result) {
                            showPayResult(orderNo, result);
                        }
                    });
                    callBackActivity.toPay(payload);

                } catch (Exception e){

                }
            }
        });

        //打开新的webview
        bridgeWebView.registerHandler("createNewWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Resolves relative links against the current page URL and adds rn=1. Same-host
                // links then open in PubWebViewActivity, with the URL in the "params" extra; links
                // to other hosts go out through ACTION_VIEW.
                LogUtils.i("gotoWebview=","打开新的webview---->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    String urlStr = object.getString("url");
                    if (!TextUtils.isEmpty(urlStr)) {
                        if (!urlStr.startsWith("http")) {
                            if (bridgeWebView != null) {
                                String originUrl = bridgeWebView.getUrl();
                                if (!TextUtils.isEmpty(originUrl)) {
                                    //拼接完整url
                                    URL nUrl = new URL( new URL(originUrl), urlStr);
                                    urlStr = nUrl.toURI().toString();
                                }
                            }
                        }
                        if (urlStr.indexOf("?") > 0) {
                            if (!urlStr.contains("rn=1")) {
                                urlStr = urlStr + "&rn=1";
                            }
                        } else {
                            urlStr = urlStr + "?rn=1";
                        }
                    }
                    // isSameHost compares against loadUrl, the main page address. An empty urlStr
                    // skips the resolution and rn steps entirely.
                    if (isSameHost(urlStr, loadUrl)) {
                        Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
                        intent.putExtra("params", urlStr);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                    }
                    function.onCallBack("createNewWebView");
                } catch (Exception e) {

                }

            }
        });





        //push home页
        bridgeWebView.registerHandler("goToHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The four tab handlers echo the page's data first. goToRn then stores the tab key
                // ("home", "chat", "smartSelect" or "me") and brings up MainActivity.
                function.onCallBack(data);
                goToRn("home");
            }
        });
        //push 聊天页
        bridgeWebView.registerHandler("goToChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("chat");
            }
        });
        //push 跳转S页
        bridgeWebView.registerHandler("goToCommunity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("smartSelect");
            }
        });
        //push 跳转me页
        bridgeWebView.registerHandler("goToMe", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("me");

            }
        });

        //push 跳转通知详情
        bridgeWebView.registerHandler("goToNotice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only logs and echoes the data; no native action is taken.
                LogUtils.i("notice=","跳转通知-------->" + data);
                function.onCallBack(data);

            }
        });

        bridgeWebView.registerHandler("goToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Same relative-URL resolution as createNewWebView, but without the rn=1 marker. A
                // same-host target replaces the page inside this WebView instead of opening a new
                // screen.
                LogUtils.i("webview=","跳转webview-------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    String urlStr = object.getString("url");
                    if (!TextUtils.isEmpty(urlStr)) {
                        if (!urlStr.startsWith("http")) {
                            if (bridgeWebView != null) {
                                String originUrl = bridgeWebView.getUrl();
                                if (!TextUtils.isEmpty(originUrl)) {
                                    //拼接完整url
                                        URL nUrl = new URL(new URL(originUrl), urlStr);
                                        urlStr = nUrl.toURI().toString();
                                }
                            }
                        }
                    }
                    if (isSameHost(urlStr, loadUrl)) {
                        bridgeWebView.loadUrl(urlStr);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                    }
                    function.onCallBack("goToWebview");
                } catch (Exception e) {

                }

            }
        });

        bridgeWebView.registerHandler("goToShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=","分享链接-------->" + data);
                // callfrom and WECHATTYPE are set before parsing, so they change even when the
                // JSON is incomplete. type, url, title, description and image are all required by
                // getString; a missing one skips both the share and the reply.
                storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareWebpage";
                try {
                    JSONObject object = new JSONObject(data);
                    String shareType = object.getString("type");
                    String url = object.getString("url");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    String imgUrl = object.getString("image");
                    WxShareUtils.shareLink(shareType, url, title, description, imgUrl);
                    function.onCallBack("goToShare");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToSharePic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=","分享图片---------->" + data);
                MainApplication.WECHATTYPE = "shareImg";
                try {
                    JSONObject object = new JSONObject(data);
                    String shareType = object.getString("type");
                    String imgUrl = object.getString("url");
                    // Sharing is skipped when type or url is empty, yet the page is still
                    // acknowledged.
                    if (!TextUtils.isEmpty(shareType) && !TextUtils.isEmpty(imgUrl)) {
                        WxShareUtils.shareImg(shareType, imgUrl);
                    }
                    function.onCallBack("goToSharePic");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToShareText", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=","分享文字---------->" + data);
                MainApplication.WECHATTYPE = "shareText";
                try {
                    JSONObject object = new JSONObject(data);
                    String shareType = object.getString("type");
                    String shareText = object.getString("text");
                    // Same pattern with the "text" key: both values must be non-empty for
                    // WxShareUtils.shareText to run.
                    if (!TextUtils.isEmpty(shareType) && !TextUtils.isEmpty(shareText)) {
                        WxShareUtils.shareText(shareType, shareText);
                    }
                    function.onCallBack("goToShareText");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToShareVideo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=","分享视频---------->" + data);
                MainApplication.WECHATTYPE = "shareVideo";
                try {
                    JSONObject object = new JSONObject(data);
                    String type = object.getString("type");
                    String url = object.getString("url");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    String imageUrl = object.getString("image");
                    // title, description and image are required keys but may be empty; only type
                    // and url must be non-empty.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                        WxShareUtils.shareVideo(type, url, title, description, imageUrl);
                    }
                    function.onCallBack("goToShareVideo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("openMinProgram", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("openMinProgram=", "app打开微信小程序---------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    // optString returns "" for a missing userName, which skips the launch. type
                    // "1" selects the test build, "2" the preview build, and anything else the
                    // release build.
                    String userName = object.optString("userName");
                    String path = "";
                    if (object.has("path")){
                        path = object.optString("path");
                    }
                    int envVersion = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                    String minType = "";
                    if (object.has("type")){
                        minType = object.optString("type");
                    }

                    if ("1".equals(minType)){
                        envVersion = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                    }else if ("2".equals(minType)){
                        envVersion = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                    }

                    if (!TextUtils.isEmpty(userName)) {
                        WxShareUtils.openMinProgram(userName,path, envVersion);
                    }
                    function.onCallBack("openMinProgram");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToShareMiniProgramTST", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=","分享链接-------->" + data);
                storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareMiniProgram";
                try {
                    JSONObject object = new JSONObject(data);
                    // Reads "username" in lowercase, unlike openMinProgram's "userName". path,
                    // image and title are mandatory, and title is passed as both title and
                    // description.
                    String userName = object.optString("username");
                    String path = object.getString("path");
                    String imagePath = object.getString("image");
                    String title = object.getString("title");
                    String minType = object.optString("type");
                    int envVersion = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                    if ("1".equals(minType)){
                        envVersion = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                    }else if ("2".equals(minType)){
                        envVersion = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                    }
                    if (!TextUtils.isEmpty(userName)) {
                        WxShareUtils.shareMiniProg(path, userName, imagePath, title, title,envVersion);
                    }
                    function.onCallBack("goToShareMiniProgramTST");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("downloadImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=","下载图片---------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    final String urlImg = object.getString("url");
                    // The page is acknowledged immediately, before permission is granted or the
                    // download ends. The download runs on a new thread once storage permission
                    // arrives.
                    requirePermissionsStorage(SmartSelectFragment.this, new BaseFragment.PermissionsCallBack() {
                        @Override
                        public void callBack() {
                            new Thread(new Runnable(){
                                @Override
                                public void run(){
                                    downImg(urlImg);
                                }
                            }).start();
                        }
                    });
                    function.onCallBack("downloadImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("videoRecord", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("uploadVideo=","上传视频-------->" + data);
                // Echoes data, then launches CameraActivity from MainApplication.activity rather
                // than from this fragment's host.
                function.onCallBack(data);
                CameraActivity.lanuchForPhoto(MainApplication.activity);
            }
        });

        /**
         * 下载视频
         */
        bridgeWebView.registerHandler("videoDownload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String,String> map=new HashMap<>();
                // The reply "1" goes out before parsing, so the page gets it even when videoUrl is
                // missing or the download later fails. Success or failure is shown only as a
                // toast.
                function.onCallBack("1");
                try {
                    JSONObject object = new JSONObject(data);
                    LogUtils.i("download=", "url--->" + data.toString());
                    final String urlStr = object.getString("videoUrl");
                    if (TextUtils.isEmpty(urlStr)) {
                        toastUtil(thisActivity, "下载失败!");
                    } else {
                        LogUtils.i("download=", "视频下载中。。。。" + urlStr);
                        toastCenterUtil(thisActivity, "下载中...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                videoDownload(urlStr);
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        /**
         * 我的金币页
         */
        bridgeWebView.registerHandler("goToCoinScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("goToCoinScreen=", "跳转到金币---------->" + data);
                    // Opens MyCoinActivity, then acknowledges; a failed start is printed and
                    // leaves the page without a reply.
                    Intent intent = new Intent(thisActivity, MyCoinActivity.class);
                    startActivity(intent);
                    function.onCallBack("goToCoinScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // All four stored credentials must be non-empty to count as signed in.
                    // Otherwise LoginActivity starts with PubWebViewActivity recorded as the
                    // screen to return to. When signed in, the credentials are pushed to the page
                    // at once through callH5LoginResult.
                    String uid = storeHelper.getString("uid");
                    String jwt = storeHelper.getString("accessJwt");
                    String key = storeHelper.getString("userKey");
                    String accountToken = storeHelper.getString("accountToken");

                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(jwt) || TextUtils.isEmpty(key) || TextUtils.isEmpty(accountToken)){
                        MainApplication.sourceActivityToLoginClazz = PubWebViewActivity.class;
                        Intent intent1 = new Intent(thisActivity, LoginActivity.class);
                        startActivity(intent1);
                    } else {
                        callH5LoginResult();
                    }
                    function.onCallBack("goToLogin");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToSearchScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToSearchScreen=", "跳转到搜索---------->" + data);
                String platform = "";
                try {
                    // The inner try keeps a malformed payload from blocking navigation: search
                    // then opens with an empty platform extra.
                    try{
                        JSONObject object = new JSONObject(data);
                        if (object.has("platform")) {
                            platform = object.getString("platform");
                        }
                    } catch (Exception e){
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

        /**
         * 惠健康打开方式
         */
        bridgeWebView.registerHandler("hhwebPay", new BridgeHandler(){
            @Override
            public void handler(String data, CallBackFunction function){
                try {
                    JSONObject object = new JSONObject(data);
                    String orderInfo = object.getString("payload");
                    LogUtils.i("hhwebPay=", "payload------>" + orderInfo);

                    // sourceActivityToLoginClazz is set before HhPayAct.startPay, so any login it
                    // triggers returns to PubWebViewActivity.
                    MainApplication.sourceActivityToLoginClazz = PubWebViewActivity.class;
                    HhPayAct.startPay(thisActivity, orderInfo);
                    function.onCallBack("hhwebPay");
                } catch (Exception e){
                    Log.e(TAG, "hhPay handler: " + e.getMessage() );
                }
            }
        });

        /**
         * 是否安装医生端
         */
        bridgeWebView.registerHandler("isJTHYSInstall", new BridgeHandler(){
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Replies with JSON such as {"isAppInstall":"1"} when the fixed package is
                    // installed, and "0" otherwise.
                    boolean isAppInstalled = SystemUtils.isAppInstalled(thisActivity, "com.hhmedic.app.doctor");
                    JSONObject object = new JSONObject();
                    object.put("isAppInstall",isAppInstalled ? "1" : "0");
                    function.onCallBack(object.toString());
                    LogUtils.i("isJTHYSInstall",object.toString());
                } catch (Exception e){
                    Log.e(TAG, "isJTHYSInstall handler: ", e);
                }
            }
        });


        // app 通过schema 打开其他app
        bridgeWebView.registerHandler("openAppBySchema", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("openAppBySchema=","openAppBySchema---------->" + data);
                    JSONObject object = new JSONObject(data);
                    String schema = object.getString("schema");
                    if (!TextUtils.isEmpty(schema)) {
                        String url = schema;
                        if ("jtDoctor://".equals(schema)) {
                            url = "jtDoctor://launch";
                        }
                        // URI_INTENT_SCHEME parses "intent:" URIs as well as plain ones. Because
                        // BROWSABLE is required and the component and selector are cleared, the
                        // intent resolves through its data and category, not an explicit target
                        // encoded in the string. A scheme that no app handles throws
                        // ActivityNotFoundException, which the catch absorbs without replying.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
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

        // 打开浏览器
        bridgeWebView.registerHandler("openBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("openBrowser=", "openBrowser---------->" + data);
                    JSONObject object = new JSONObject(data);
                    String urlStr = object.getString("url");
                    if (!TextUtils.isEmpty(urlStr)) {
                        // Hands any non-empty url to ACTION_VIEW, whatever its host, so it leaves
                        // the app.
                        Uri uri = Uri.parse(urlStr);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    function.onCallBack("openBrowser");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        /**
         * 复制到剪切板
         */
        bridgeWebView.registerHandler("copyToPasteboard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("copyToPasteboard=", "copyToPasteboard---------->" + data);
                    JSONObject object = new JSONObject(data);
                    // Copies the value found under "key"; a missing key throws and nothing is
                    // copied or acknowledged.
                    String copyStr = object.getString("key");
                    SystemUtils.SetClipboardData(copyStr);
                    function.onCallBack("copyToPasteboard");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 获取剪切板数据
         */
        bridgeWebView.registerHandler("getPasteboard", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    LogUtils.i("getPasteboard=", "getPasteboard---------->" + data);
                    // The reply is sent from SystemUtils' callback, so the page receives the
                    // clipboard text whenever GetClipboardData delivers it, not when this handler
                    // returns.
                    SystemUtils.GetClipboardData(thisActivity, new SystemUtils.Fun() {
                        @Override
                        public void onCallBack(String str) {
                            function.onCallBack(str);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 跳转系统日历
         */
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

        /**
         * 批量下载图片
         */
        bridgeWebView.registerHandler("downloadImgs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String urls = object.getString("urls");
                    Gson gson = new Gson();
                    String[] imgUrlList = gson.fromJson(urls, String[].class);
                    String progressHandler = "downloadProgress";
                    String resultHandler = "downloadResult";
                    if (object.has("progressHandler")) {
                        progressHandler = object.getString("progressHandler");
                    }
                    if (object.has("resultHandler")) {
                        resultHandler = object.getString("resultHandler");
                    }
                    DownloadManager.getInstance().batchDownload(getActivity(), "IMAGE_TYPE", imgUrlList, progressHandler, resultHandler, bridgeWebView);
                    function.onCallBack("downloadImgs");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 批量下载视频
         */
        bridgeWebView.registerHandler("downloadVideos", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String urls = object.getString("urls");
                    Gson gson = new Gson();
                    String[] videoUrlList = gson.fromJson(urls, String[].class);
                    String progressHandler = "downloadProgress";
                    String resultHandler = "downloadResult";
                    if (object.has("progressHandler")) {
                        progressHandler = object.getString("progressHandler");
                    }
                    if (object.has("resultHandler")) {
                        resultHandler = object.getString("resultHandler");
                    }
                    // Same flow as downloadImgs, with the "VEDIO_TYPE" category.
                    DownloadManager.getInstance().batchDownload(getActivity(),"VEDIO_TYPE", videoUrlList, progressHandler, resultHandler, bridgeWebView);

                    function.onCallBack("downloadVideos");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 排行榜
         */
        bridgeWebView.registerHandler("rankingList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                // Echoes first, then opens the ranking screen when a uid is stored, or
                // LoginActivity otherwise.
                if (!TextUtils.isEmpty(getUid())) {
                    Intent intent = new Intent(thisActivity,RedListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(thisActivity, LoginActivity.class);
                    startActivity(intent1);
                }
            }
        });


        /**
         * 进入聊天室
         */
        bridgeWebView.registerHandler("enterChatRoom", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String roomId = "";
                    String checkAuth = "";
                    if (object.has("roomId")) {
                        roomId = object.getString("roomId");
                    }
                    // checkAuth defaults to "0" when absent; a missing roomId is passed as "".
                    if (object.has("checkAuth")) {
                        checkAuth = object.getString("checkAuth");
                    } else {
                        checkAuth = "0";
                    }
                    //进入聊天室
                    ChatHelper.getInstance().enterChatRoom(thisActivity, roomId, getUid(), checkAuth);
                    function.onCallBack("enterChatRoom");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 进入群聊
         */
        bridgeWebView.registerHandler("enterChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    // Every absent key becomes "", so ChatHelper gets a value for each argument
                    // regardless of what the page sent.
                    final String chatType = object.has("chatType") ? object.getString("chatType") : "";
                    final String chatId = object.has("chatId") ? object.getString("chatId") : "";
                    final String chatName = object.has("chatName") ? object.getString("chatName") : "";
                    final String memberCount =  object.has("memberCount") ? object.getString("memberCount") : "";
                    final String showAnnouncement =  object.has("showAnnouncement") ? object.getString("showAnnouncement") : "";
                    ChatHelper.getInstance().enterChat(thisActivity,chatType,chatId,chatName,memberCount,showAnnouncement);
                    function.onCallBack("enterChat");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 弹起popview
         */
        bridgeWebView.registerHandler("presentPopView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("presentPopView=", "弹起popView---->" + data);
                try {
                    // The whole payload is mapped onto AlertModal. Button and image taps call back
                    // into the page through callH5, using fixed handler names and no data.
                    AlertModal modal = new Gson().fromJson(data, AlertModal.class);
                    DialogUtils.showWebViewDialog(getActivity(), modal, new AlertModal.Click() {
                        @Override
                        public void onClickLeftButton() {
                            callH5("onClickBottomLeftButton");
                        }

                        @Override
                        public void onClickRightButton() {
                            callH5("onClickBottomRightButton");
                        }

                        @Override
                        public void onClickContentImage() {
                            callH5("onClickContentImage");
                        }
                    });
                    function.onCallBack("presentPopView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 关闭popview
         */
        bridgeWebView.registerHandler("removePopView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    DialogUtils.closeWebViewDialog();
                    function.onCallBack("removePopView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToSystemSharing", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // urls is a JSON array string as in downloadImgs, and text is required. An empty
                // array shares nothing, yet the page is still acknowledged. The reply goes out
                // before permission is granted or the share completes.
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=","分享图片---------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    String urls = object.getString("urls");
                    Gson gson = new Gson();
                    final String[] urlArr = gson.fromJson(urls, String[].class);
                    final String text = object.getString("text");
                    if (urlArr != null && urlArr.length > 0) {
                        requirePermissions(new CallBack(){
                            @Override
                            protected void onSuccess(File file) {
                                showProgress(thisActivity);
                                WxShareUtils.shareNativeImg(thisActivity, text, urlArr, new DownloadManager.CallBack() {
                                    @Override
                                    protected void onSuccess(File file) {
                                        // shareNativeImg's callbacks may arrive off the main
                                        // thread, so hiding the progress dialog and showing the
                                        // failure toast are posted to the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress(thisActivity);
                                            }
                                        });
                                    }
                                    @Override
                                    protected void onFailure() {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress(thisActivity);
                                                toastUtil(thisActivity, "分享失败");
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            protected void onFailure() {

                            }
                        });
                    }
                    function.onCallBack("goToSystemSharing");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToTaoBuTingLive", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=","分享图片---------->" + data);
                try {
                    // Logs and acknowledges only.
                    function.onCallBack("goToTaoBuTingLive");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToTaoBuTingLiveFromActivity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToTaoBuTingLiveFromActivity=","---------->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    String type = "";
                    if (object.has("type")){
                        type = object.optString("type");
                    }
                    // Sends a signed-out user to LoginActivity, with MainActivity as the return
                    // screen. The page is acknowledged either way.
                    if (TextUtils.isEmpty(getUid())) {
                        MainApplication.sourceActivityToLoginClazz = MainActivity.class;
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                    function.onCallBack("goToTaoBuTingLiveFromActivity");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("checkNotificationPermissionStatus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    boolean status = SystemUtils.appSystemNoticeStatus(thisActivity);
                    // Replies "1" when the app's notifications are enabled, and "0" otherwise.
                    function.onCallBack(status ? "1" : "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToNotificationPermissionSettings", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    SystemUtils.openSystemNotification(thisActivity);
                    function.onCallBack("goToNotificationPermissionSettings");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录之后回调到h5
     */
    public void callH5LoginResult() {
        // Sends uid, accountToken (as "token"), userKey (as "userkey") and accessJwt to the page's
        // userStatusOnChange handler as one JSON object; HashMap leaves the key order unspecified.
        // Called from goToLogin and from the CallH5 EventBus event.
        LogUtils.i("callH5LoginResult=", "callH5LoginResult:  ");
        try {
            Map<String,String> map=new HashMap<>();
            map.put("uid", storeHelper.getString("uid"));
            map.put("token", storeHelper.getString("accountToken"));
            map.put("userkey", storeHelper.getString("userKey"));
            map.put("accessJwt", storeHelper.getString("accessJwt"));
            String result = new Gson().toJson(map);
            bridgeWebView.callHandler("userStatusOnChange", result, new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                }

            });
        } catch (Exception e) {
            LogUtils.i("callH5LoginResult=", "callH5LoginResult:  " + "fail " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void callH5(String methodName) {
        try {
            // Invokes a page handler by name with empty data and ignores the reply. It is skipped
            // when the WebView field is null.
            if (bridgeWebView != null){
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
     * 支付结果返回
     */
    public void showPayResult(String payOrderNo, String payStatus) {
        // Sends {"payOrderNo": ..., "result": "success" or "fail"} to the page's payResult
        // handler. The parameter shadows the field, so CMBPay can report the order number its
        // callback returns.
        LogUtils.i("newPayResult=","showPayResult:  " + payOrderNo);
        try {
            Map<String,String> map=new HashMap<>();
            map.put("payOrderNo",payOrderNo);
            map.put("result",payStatus);
            String result = new Gson().toJson(map);
            bridgeWebView.callHandler("payResult", result, new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                }

            });
        } catch (Exception e) {
            LogUtils.i("newPayResult=","showPayResult:  " + "fail " + payOrderNo);
            e.printStackTrace();
        }
    }

    /**
     * Request code and single-Uri callback for the legacy openFileChooser paths; Lollipop and
     * later use REQUEST_SELECT_FILE and uploadMessage instead.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    private ValueCallback<Uri> mUploadMessage;


    /**
     * 视频下载
     */
    public void videoDownload(String mDownloadUrl) {
        LogUtils.i("download=", "url--->" + mDownloadUrl);
        // The target path comes from FileUtils for this URL. An existing file counts as already
        // downloaded and is not fetched again.
        String videoPath = FileUtils.getDownloadVideoFile(thisActivity, mDownloadUrl);
        File file = new File(videoPath);
        try {
            java.net.URL url = new URL(mDownloadUrl);
            HttpURLConnection conn = (HttpURLConnection
                    ) url.openConnection();
            // Only the connect phase is bounded, to three seconds. A non-200 answer throws into
            // the outer catch, which shows the failure toast.
            conn.setConnectTimeout(3000);//设置超时间为3秒
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//返回200表示连接成功
                if (!file.exists()) {
                    file.createNewFile();
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = conn.getInputStream();
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len =  0;
                        while ((len=is.read(buffer)) != -1) {
                            fos.write(buffer,0,len);
                        }
                    } catch (Exception e) {
                        // The partial file is removed and both streams are closed before
                        // rethrowing, so a failed transfer leaves no truncated video under the
                        // same name.
                        file.delete();
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                        throw e;
                    }
                    LogUtils.i("download=","downloadSuccess-->" + videoPath);
                    // This method runs on a worker thread, and toasts need the main thread, so
                    // every outcome message is posted through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastUtilLong(getActivity(), getString(R.string.video_download_finish) + videoPath);
                        }
                    });
                    is.close();
                    fos.close();
                } else {
                    LogUtils.i("download=","downloadFail-->视频已存在");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastUtilLong(thisActivity, "视频已下载!存储在" + videoPath);
                        }
                    });
                }
            } else {
                throw new Exception();
            }
        } catch (Exception ex) {
            LogUtils.i("download=","下载失败---->" + ex.toString());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastUtil(thisActivity, "下载失败!");
                }
            });
        }finally {
            // The finally block runs on success, on failure and when the file already exists, so
            // the album copy and media scan are attempted each time. Their errors are only
            // printed.
            LogUtils.i("download=","发送到系统视频里");
            try {
                FileUtils.saveFileToAlbum(getContext(), "VEDIO_TYPE", videoPath);
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoPath)));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a confirmation dialog with the save location in brackets; both listeners do nothing.
     */
    private void showHintDialog(Context context ,final String locationSvae) {
        String msg = "视频已下载!存储在" + "["+ locationSvae + "]";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        }).show();
    }
    /**
     * 下载图片
     * @param imgUrl
     */
    public void downImg(String imgUrl) {
        LogUtils.i("downloadImg=","要下载的图片----->" + imgUrl);
        // Picks Pictures/TSTImg/ on releases after API 7, and DCIM/TSTImg/ otherwise. SavaImage
        // returns its target path whether or not it saved anything, so success is judged by the
        // file existing afterwards; a file left by an earlier download also counts.
        String locationSvae = SavaImage(GetImageInputStream(imgUrl), Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/TSTImg/":Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) .getAbsolutePath() + "/TSTImg/", imgUrl);
        final boolean saved = new File(locationSvae).exists();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastUtil(thisActivity, saved ? "图片下载到: " + locationSvae : "下载失败!");
            }
        });
    }

    //获取网络正常的Bitmap对象
    public Bitmap GetImageInputStream(String imageurl){
        // Returns null on any failure, including a response that BitmapFactory cannot decode. The
        // connection attempt waits up to six seconds.
        URL url;
        HttpURLConnection connection=null;
        Bitmap bitmap=null;
        try {
            url = new URL(imageurl);
            connection=(HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(6000); //时间设置为6s
            connection.setDoInput(true);
            connection.setUseCaches(false);
            InputStream inputStream=connection.getInputStream();
            bitmap= BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    //从url下载文件到basePath目录,并通知系统相册
    public String SavaImage(Bitmap bmp, String basePath, String url){
        // The file name is the URL's last path segment from suffixUrl. An existing file is kept as
        // is, and a failed transfer deletes the partial file. The path is returned even when
        // nothing was written.
        String newPath = basePath + suffixUrl(url);
        File file = new File(newPath);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    java.net.URL urlCon = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) urlCon.openConnection();
                    conn.setConnectTimeout(3000);//设置超时间为3秒
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//返回200表示连接成功
                        is = conn.getInputStream();
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len =0;
                        while ((len=is.read(buffer)) != -1) {
                            fos.write(buffer,0,len);
                        }
                        fos.close();
                        is.close();
                        LogUtils.i("downloadImg", "success");
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    file.delete();
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                    throw e;
                }
            }
        } catch (Exception ex) {
            LogUtils.i("downloadImg=","error---->" + ex.toString());
        }finally {
            Log.i("downloadImg=","发送广播到到系统相册");
            // The media scan broadcast is sent from finally, after success and failure alike.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newPath)));
        }
        return newPath;
    }

    public static String suffixUrl(String mDownloadUrl) {
        if (!TextUtils.isEmpty(mDownloadUrl)) {
            String[] pathArr = mDownloadUrl.split("/");
            LogUtils.i("download=", "fileName--->" + pathArr[pathArr.length - 1]);
            return pathArr[pathArr.length - 1];
        }
        return "default.mp4";
    }

    /**
     * 1前往Rn
     */
    public void goToRn(String type) {
        // Records the requested tab under "checkBtn" in storeHelper before starting MainActivity,
        // so the value is written before the screen opens.
        Log.i("weburl=", "h5传过来的参数---->" + type);
        storeHelper.setString("checkBtn", type);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the goToInvoice worker thread. The PDF is saved as fileTitle + ".pdf" under
     * downloadPDF/ and reused when already present. Whatever happens, finally opens PdfActivity
     * with the path, title and order number.
     */
    public void downLoadPdf(String urlStr, String name, String orderNo, String fileTitle) {
        String locationSvae = "";
        try {
            String pdfDir = Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/downloadPDF/" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) .getAbsolutePath() + "/downloadPDF/";
            String pdfPath = pdfDir + fileTitle + ".pdf";
            File pdfFile = new File(pdfPath);
            // Rejects any title whose canonical path falls outside pdfDir. "inv01" passes, but
            // "../x" resolves above the folder and throws, leaving locationSvae "" so PdfActivity
            // receives an empty path.
            if (!pdfFile.getCanonicalPath().startsWith(new File(pdfDir).getCanonicalPath() + File.separator)) {
                throw new Exception();
            }
            locationSvae = pdfPath;
            if (!pdfFile.getParentFile().exists()) {
                pdfFile.getParentFile().mkdir();
            }
            if (!pdfFile.exists()) {
                pdfFile.createNewFile();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    java.net.URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only reads are bounded here, to five seconds. A non-200 answer throws, and
                    // the empty file created above is then deleted.
                    conn.setReadTimeout(5000);
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        fos = new FileOutputStream(pdfFile);
                        byte[] buffer = new byte[1024];
                        int len =0;
                        while ((len=is.read(buffer)) != -1) {
                            fos.write(buffer,0,len);
                        }
                        fos.close();
                        is.close();
                        LogUtils.i("downpdf=","下载完成");
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    pdfFile.delete();
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                    throw e;
                }
            }
        } catch (Exception e) {
            LogUtils.i("downpdf=","下载失败" + e.toString());
        } finally {
            Intent intent = new Intent(thisActivity, PdfActivity.class);
            intent.putExtra("pdf",locationSvae);
            intent.putExtra("title",name);
            intent.putExtra("orderNo", orderNo);
            thisActivity.startActivity(intent);
        }
    }

    /**
     * 完成url
     * @return
     */
    public String completeUrl() {
        String uid = getUid();
        String userkey = getUserKey();
        String community = storeHelper.getString("community");
        if (TextUtils.isEmpty(community)) {
            community = UrlUtils.community;
        }
        LogUtils.i("webview=","home无参url----->" + community );
        if (community.indexOf("?") > 0) {
            community = community + "&uid=" + uid + "&userKey=" + userkey + "&accountToken=" + getAccoutnToken() + "&isabroad=" + getIsabroad() + "&appVersion=" + getVersionCode() + "&versionString=" + getVersionName() + "&uuid=" + userkey  + "&appid=" + uid + "&isNative=1&accessJwt=" + getAccessJwt();
        } else {
            community = community + "?uid=" + uid + "&userKey=" + userkey + "&accountToken=" + getAccoutnToken() + "&isabroad=" + getIsabroad() + "&appVersion=" + getVersionCode() + "&versionString=" + getVersionName() + "&uuid=" + userkey  + "&appid=" + uid + "&isNative=1&accessJwt=" + getAccessJwt();
        }

        // Side effect: pull-to-refresh is enabled only when the final URL contains
        // nativeRefresh=1, which is why refreshLayout must exist before this runs.
        if (community.contains("nativeRefresh=1")) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }
        return community;
    }

    /**
     * An inner, non-static class, so the delayed task reads the current loadUrl and bridgeWebView
     * when it fires.
     */
    class OnRefresh implements OnRefreshListener {
        @Override
        public void onRefresh(final RefreshLayout refreshlayout) {
            // The header closes after 2000 ms and the reload is posted with the same delay, so the
            // reload starts as the animation finishes. new Handler() binds to the main looper,
            // since onRefresh runs there.
            refreshlayout.finishRefresh(2000,true);
            //延时2秒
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


    public void errorRefresh() {
        // Called by the retry text. It loads loadUrl afresh rather than calling reload(), so it
        // still works when the failed navigation left a different URL current.
        if (!TextUtils.isEmpty(loadUrl)) {
            if (bridgeWebView != null){
                bridgeWebView.loadUrl(loadUrl);
            }
        }
    }
    /**
     * 获取字符串中第num个'/'之后的位置
     * @param info
     * @param num
     * @return
     */
    public int getPosition(String info, int num) {
        char[] chars = info.toCharArray();
        int count=0;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i]=='/') {
                count++;
            }
            if (count==num) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * 需要时重新加载页面
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("main=" , "onResume");
        // The flag is cleared before rebuilding, so the reload happens once per request.
        // completeUrl runs again to pick up changed credentials.
        if (MainApplication.freshSmartSelect) {
            MainApplication.freshSmartSelect = false;
            loadUrl = completeUrl();
            if (!TextUtils.isEmpty(loadUrl)) {
                if (bridgeWebView != null) {
                    bridgeWebView.loadUrl(loadUrl);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
        isFront = false;
        LogUtils.i("SmartSelectFragment=", "SmartSelectFragment: onDestroy");
    }

    /**
     * Request code for the onShowFileChooser path used from Lollipop on.
     */
    public final static int REQUEST_SELECT_FILE = 100;

    public ValueCallback<Uri[]> uploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, only REQUEST_SELECT_FILE is answered. parseResult yields null on
            // cancel, which tells WebView the chooser closed empty. The callback is cleared so the
            // next chooser starts fresh.
            if (requestCode != REQUEST_SELECT_FILE || uploadMessage == null)
                return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        }
        else if (requestCode == FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage)
                return;
            // Use MainActivity.RESULT_OK if you're implementing WebView inside Fragment
            // Use RESULT_OK only if you're implementing WebView inside an Activity
            Uri result = intent == null || resultCode != -1 ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            Toast.makeText(thisActivity, "Failed to Upload Image", Toast.LENGTH_LONG).show();
    }

    private void setStatusTextColor() {
        //设置状态栏的文本颜色为深色, 相当于设置状态栏的字体颜色为黑色
        if ("color".equals(statusType)) {
            // Color.parseColor throws IllegalArgumentException for an unparsable statusValue. A
            // light color adds the light-status-bar flag so icons draw dark; every other case uses
            // the fullscreen and stable layout flags.
            int colorInt = Color.parseColor(statusValue);
            if (ColorUtil.isLightColor(colorInt)) {
                thisActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                thisActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else {
            thisActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 设置状态栏高度
     */
    private void setStatusBarHeight(){
        try {
            status_bar_img = view.findViewById(R.id.status_bar_img);
            ViewGroup.LayoutParams layoutParams2 = status_bar_img.getLayoutParams();
            // The height comes from SystemUtils.statusBarHeight. Any failure, such as a missing
            // view, is only logged, and the spacer keeps its layout height.
            layoutParams2.height = SystemUtils.statusBarHeight;
            status_bar_img.setLayoutParams(layoutParams2);
        } catch (Exception e){
            Log.e(TAG, "setStatusBarHeight: ", e);
        }
    }

    /**
     * With no threadMode, EventBus delivers this on the thread that posted CallH5, whatever the
     * method name says. It pushes the stored login state to the page.
     */
    @Subscribe
    public void onEventMainThread(CallH5 callH5){
        callH5LoginResult();
    }

    /**
     * Created during fragment construction on the main thread, so handleMessage runs there; only
     * messages with what 1 from the Alipay thread are handled.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if(msg.what == 1)
            {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResultStatus();
                Log.i("alipay=", "resultInfo---->" + resultInfo);
                // Mapping: "9000" reports success; "8000" shows the pending toast but is reported
                // as "fail"; any other status reports "fail". Each handled message ends with
                // showPayResult for payOrderNo.
                String payStstus = "fail";
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    toastUtil(thisActivity, getString(R.string.pay_success));
                    payStstus = "success";
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"--代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultInfo, "8000")) {
                        toastUtil(thisActivity, getString(R.string.pay_loading));
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        toastUtil(thisActivity, getString(R.string.pay_fail));
                    }
                }
                showPayResult(payOrderNo, payStstus);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the retry text is handled here.
        switch (view.getId()){
            case R.id.refresh_now_text:
                errorRefresh();
                break;
        }
    }

    /**
     * From Android M on, asks PermissionsManager for WRITE_EXTERNAL_STORAGE; earlier releases
     * grant it at install time, so onSuccess runs at once. onSuccess receives null in both paths.
     * On denial, onFailure runs and a permission toast is shown.
     */
    private void requirePermissions(final CallBack callBack){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(thisActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    callBack.onSuccess(null);
                }

                @Override
                public void onDenied(String s) {
                    try {
                        callBack.onFailure();
                        toastUtil(getActivity(), getString(R.string.check_camera_permissions));
                    } catch (Exception e){
                            Log.i(TAG, "onDenied: " + e.getMessage());
                    }
                }
            });
        } else {
            callBack.onSuccess(null);
        }
    }

    /**
     * Two-outcome callback for requirePermissions; that method passes null as the File in every
     * success path.
     */
    public abstract static class CallBack{
        protected abstract void onSuccess(File file);
        protected abstract void onFailure();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to PermissionsManager so the pending PermissionsResultAction fires;
        // without this the callbacks from requirePermissions would not run.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

    }
}
