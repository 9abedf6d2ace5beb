/*
 * Hosts a JavaScript-bridge WebView that loads a notification page and turns the page's named
 * bridge calls into native actions: local storage, navigation, payments, sharing, chat, clipboard
 * access and file downloads. The page URL carries the stored user credentials and the app version.
 * onCreateView registers the EventBus subscriber, sizes the status-bar spacer and then runs
 * initView. initView builds the URL, configures the WebView, registers every bridge handler and
 * starts the load. The payment handlers rely on payOrderNo, which the page sets earlier through
 * getOrderCode, and report outcomes to the page's payResult handler through showPayResult.
 * Downloads run on plain background threads and report back through toasts or by opening a viewer,
 * and file-chooser callbacks wait in fields until onActivityResult hands the picked content back
 * to the WebView.
 */
package com.jalronex.tinsecret.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.jalronex.tinsecret.base.DownloadManager;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.SystemUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.base.WebViewComHandler;
import com.jalronex.tinsecret.base.WxShareUtils;
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.base.view.CustomerBridgeWebViewClient;
import com.jalronex.tinsecret.base.view.ProgressBridgeView;
import com.jalronex.tinsecret.camera.CameraActivity;
import com.jalronex.tinsecret.chat.DialogUtils;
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
 * onClick acts only on refresh_now_text. The other views given this listener in initView reach
 * onClick but match no branch. Bridge handlers read and write the shared fields loadUrl,
 * payOrderNo and the two upload callbacks.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = MessageFragment.class.getSimpleName();
    /**
     * Request code for the chooser opened by onShowFileChooser. onActivityResult checks for it
     * only on Lollipop and later.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code for the image picker opened by the openFileChooser overloads. It is matched
     * only in the pre-Lollipop branch of onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * Pending single-Uri callback from the openFileChooser overloads. It is answered once in
     * onActivityResult and then set back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser. The WebView expects one answer per
     * request, so a new request first answers any leftover callback with null.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private ImageView back_img, status_bar_img, back_img_error;
    private LinearLayout back_layout, error_layout;
    private ProgressBridgeView bridgeWebView;
    private WebSettings webSettings;
    /**
     * Home URL with its query parameters, built by completeUrl. It is the reference host for
     * isSameHost checks and the URL that errorRefresh loads again.
     */
    private String loadUrl = "";
    private TextView refresh_now_text;
    /**
     * Set by either onReceivedError overload and cleared by the next onPageFinished. This stops
     * that one finish event from hiding the error layout.
     */
    private boolean webIsError = false; // webview加载是否出错
    private SmartRefreshLayout refreshLayout;
    private String hostStr = "";
    public static boolean isFront = false;
    /**
     * Host activity captured in onAttach. Handlers, worker threads and SDK calls use it for
     * toasts, intents and payment objects.
     */
    public Activity thisActivity;
    /**
     * Order code from the page's getOrderCode call. Every payment result sent back to the page
     * carries it, so the page should send the code before starting a payment.
     */
    private String payOrderNo = "";

    private View view;

    private Button test_btn;

    /** 支付宝支付结果 */
    public Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that built the fragment, so
        // these toasts and the bridge call run there, not on the payment thread. Only what == 1 is
        // handled; the alipay handler sends that message with the PayTask result map.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map) msg.obj);
                String resultStatus = payResult.getResultStatus();
                Log.i("alipay=", "resultInfo---->" + resultStatus);
                String result = "fail";
                // Only status 9000 reports success. Status 8000 shows the pay_loading toast, but
                // result stays at its default "fail", as it does for any other status.
                if (TextUtils.equals(resultStatus, "9000")) {
                    toastUtil(thisActivity, getString(R.string.pay_success));
                    result = "success";
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    toastUtil(thisActivity, getString(R.string.pay_loading));
                } else {
                    toastUtil(thisActivity, getString(R.string.pay_fail));
                }
                // payOrderNo is read when the result arrives, not when the payment started. A
                // getOrderCode call that lands in between changes the reported order.
                showPayResult(payOrderNo, result);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host context to be an Activity; any other context throws
        // ClassCastException during attach.
        thisActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        // The check avoids a second register when the view is rebuilt while the same fragment
        // instance lives on, because EventBus rejects a duplicate registration. The matching
        // unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs before initView and looks up the spacer view on its own, because initView has not
        // assigned any view fields yet at this point.
        setStatusBarHeight();
        initView();
        return view;
    }

    public void initView() {
        back_layout = (LinearLayout) view.findViewById(R.id.back_layout);
        back_img = (ImageView) view.findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        back_img_error = (ImageView)view.findViewById(R.id.back_img_error);
        back_img_error.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        
        // Must come after the refreshLayout lookup above, because completeUrl turns
        // pull-to-refresh on or off on that view as a side effect.
        loadUrl = completeUrl();

        test_btn = (Button)view.findViewById(R.id.test_btn) ;
        test_btn.setOnClickListener(this);

        status_bar_img = (ImageView) view.findViewById(R.id.status_bar_img);
        refreshLayout.setRefreshHeader(new StoreHouseHeader(thisActivity, 10));
        refreshLayout.setEnableLoadMore(false);
        // Load-more is always off. Whether pull-down refresh is allowed was already decided by
        // completeUrl from the nativeRefresh=1 marker in the URL.
        refreshLayout.setOnRefreshListener(new OnRefresh());

        bridgeWebView = (ProgressBridgeView) view.findViewById(R.id.bridgeWebView);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        refresh_now_text = (TextView) view.findViewById(R.id.refresh_now_text);
        refresh_now_text.setOnClickListener(this);

        webSettings = bridgeWebView.getSettings();

        // 设置 userAgent 信息
        String userAgent = webSettings.getUserAgentString();
        // Appends a token to the stock agent, for example "<stock agent> VersionString/2.3.0", so
        // the page can read the app version from the user agent string.
        webSettings.setUserAgentString(userAgent + " VersionString/" + getVersionName());
        LogUtils.i("userAgent", "userAgent: " + webSettings.getUserAgentString());

        // 允许媒体自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);//打开js相应
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js可打开相应
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//打开缩放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Handlers are registered before the first load so the page finds them as soon as its
        // scripts start calling the bridge.
        registerHandler();
        if (!TextUtils.isEmpty(loadUrl)) {
            bridgeWebView.loadUrl(loadUrl);
        }

        bridgeWebView.setDrawingCacheEnabled(true);
        bridgeWebView.buildDrawingCache();
        bridgeWebView.buildLayer();

        bridgeWebView.setWebViewClient(new CustomerBridgeWebViewClient(bridgeWebView) {

            @Override
            public void onPageStarted(WebView view, String weburl, Bitmap favicon) {
                super.onPageStarted(view, weburl, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finish that follows an error keeps the error layout up and only clears the
                // flag. A later clean finish, for example after the retry text reloads loadUrl,
                // swaps the WebView back in.
                super.onPageFinished(view, url);

                LogUtils.i("", "onPageFinished-->" + url);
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        webIsError = true;
                        error_layout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        bridgeWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Feeds load progress to the ProgressBridgeView's own indicator. The null check
                // guards callbacks that arrive without a view.
                if(null != bridgeWebView) {
                    bridgeWebView.progressChange(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // These openFileChooser methods carry no @Override because the public WebChromeClient
            // API does not declare them; WebViews before Lollipop call them by signature. Each one
            // opens an image-only picker and keeps the single-Uri callback for onActivityResult.
            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A request still waiting is answered with null first, so the earlier request ends
                // before the new callback replaces it in the field.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;
                // createIntent builds the picker intent from the page's accept types and
                // multiple-selection flag.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);

                } catch (ActivityNotFoundException e) {
                    // When no activity can handle the picker, the field is cleared and false is
                    // returned, so the WebView treats the chooser as not shown.
                    uploadMessage = null;
                    toastUtil(thisActivity, "Cannot Open File Chooser");
                    return false;
                }
                return true;
            }

            // Raw ValueCallback variant for the two-argument signature. acceptType is ignored, and
            // images are always requested.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            // Three-argument variant. The acceptType and capture values are not used, and the
            // picker is the same image-only one.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // DialogUtils.askLocation gets the origin and the callback, so the user's choice
                // grants or denies geolocation for that page origin.
                DialogUtils.askLocation(thisActivity, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

    }


    /**
     * 功能描述: 注册h5方法
     */
    public void registerHandler() {
        /** 存储 */
        bridgeWebView.registerHandler("setLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Replies with whatever setDataFromH5 returns. On an exception only a log line is
                // written, and the page's callback is never invoked.
                String callbackStr;
                try {
                    callbackStr = setDataFromH5(data);
                    LogUtils.i("DataFromH5=", "回调str: " + callbackStr);
                    callBackFunction.onCallBack(callbackStr);
                } catch (Exception e) {
                    LogUtils.i("DataFromH5=", "exception: " + e.toString());
                }
            }
        });
        /** 读取 */
        bridgeWebView.registerHandler("getLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Replies with the value getDataFromH5 returns for the request data. Any failure
                // is dropped, and then the page receives no reply.
                try {
                    String res = getDataFromH5(data);
                    callBackFunction.onCallBack(res);
                } catch (Exception e) {

                }
            }
        });
        /** 获取storeHost */
        bridgeWebView.registerHandler("getStoreHost", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    // Ignores the request data; the reply is computed by getStoreHost from the
                    // hostStr field.
                    String res = getStoreHost(hostStr);
                    callBackFunction.onCallBack(res);
                } catch (Exception e) {

                }
            }
        });
        /** 删除 */
        bridgeWebView.registerHandler("deleteLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    // Acknowledges with the handler name only after deleteDataFromH5 returns
                    // without throwing.
                    deleteDataFromH5(data);
                    callBackFunction.onCallBack("deleteLocalStorage");
                } catch (Exception e) {

                }
            }
        });
        /** 打开pdf */
        bridgeWebView.registerHandler("goToInvoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Reads the optional url, title and orderNo fields. The viewer title keeps the
                // invoice string unless type is "pdf" and navigatorTitle is present: {type:"pdf",
                // navigatorTitle:"Bill"} shows "Bill", while {navigatorTitle:"Bill"} alone keeps
                // the default.
                try {
                    String urlStr = "";
                    String title = getString(R.string.invoice);
                    String orderNo = "";
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("url")) {
                        urlStr = jsonObject.getString("url");
                    }
                    if (jsonObject.has("type") && "pdf".equals(jsonObject.getString("type"))
                            && jsonObject.has("navigatorTitle")) {
                        title = jsonObject.getString("navigatorTitle");
                    }

                    String pdfTitle = "";
                    if (jsonObject.has("title")) {
                        pdfTitle = jsonObject.getString("title");
                    }

                    if (jsonObject.has("orderNo")) {
                        orderNo = jsonObject.getString("orderNo");
                    }
                    // Effectively final copies so that the anonymous Runnable below can capture
                    // the parsed values.
                    String finalTitle = title;
                    String finalOrderNo = orderNo;
                    String finalPdfTitle = pdfTitle;
                    String finalUrlStr = urlStr;
                    // downLoadPdf does network and file work and ends by opening PdfActivity, so
                    // it runs on its own thread. The page is acknowledged at once, before the
                    // download finishes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downLoadPdf(finalUrlStr, finalTitle, finalOrderNo, finalPdfTitle);
                        }
                    }).start();
                    callBackFunction.onCallBack("goToInvoice");
                } catch (Exception e) {
                }
            }
        });

        /** 传递订单号 orderCode */
        bridgeWebView.registerHandler("getOrderCode", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    // Without an orderCode field, the previous payOrderNo stays in place, and
                    // later payment results report that earlier value.
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.has("orderCode")) {
                        LogUtils.i("newPayResult=", "orderCode:  " + jsonObject.getString("orderCode"));
                        payOrderNo = jsonObject.getString("orderCode");
                    }
                    callBackFunction.onCallBack("getOrderCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /** 联系客服 */
        bridgeWebView.registerHandler("contactService", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    // mainCommercial "1" opens the main chat with the stored account values. "0"
                    // opens the chat for the given euid only when euid is non-empty. Any other
                    // value opens nothing, but the page is still acknowledged.
                    JSONObject jsonObject = new JSONObject(data);
                    String mainCommercial = "";
                    if (jsonObject.has("mainCommercial")) {
                        mainCommercial = jsonObject.getString("mainCommercial");
                    }
                    String orderTitle = "";
                    if (jsonObject.has("orderTitle")) {
                        orderTitle = jsonObject.getString("orderTitle");
                    }
                    String euid = "";
                    if (jsonObject.has("euid")) {
                        euid = jsonObject.getString("euid");
                    }
                    if ("1".equals(mainCommercial)) { // 主商户客服
                        UdeskHelp.getInstance().entryChat(getActivity(), getUid(), getUserKey(), getAccoutnToken()
                                , getAccessJwt(), getNickName(), orderTitle);
                    } else if ("0".equals(mainCommercial) && !TextUtils.isEmpty(euid)) { // 子商户客服
                        UdeskH5.startKefu(getActivity(), euid, getUid(), getNickName(), orderTitle);
                    }
                    callBackFunction.onCallBack("contactService");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** alipay */
        bridgeWebView.registerHandler("alipay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    // payload is required. A missing key throws, and the catch reports "fail" for
                    // the current payOrderNo right away, without any payment attempt.
                    LogUtils.i("alipay=", "message from h5 --->" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    final String orderInfo = jsonObject.getString("payload");
                    LogUtils.i("alipay=", "payload------>" + orderInfo);


                    // Pay operation
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // payV2 blocks until the payment flow ends, hence the dedicated
                            // thread. Its result map travels to mHandler as message 1, so the
                            // toasts and the bridge reply happen on the handler's thread.
                            PayTask alipay = new PayTask(thisActivity);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();


                } catch (Exception e) {
                    showPayResult(payOrderNo, "fail");
                }

            }
        });

        /** 统一支付 */
        bridgeWebView.registerHandler("unifyPay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    // Passes the payload through unchanged with a fixed channel code. Parse errors
                    // are swallowed, and the page then gets neither a reply nor a payment result.
                    LogUtils.i("unifyPay=", "报文 --->" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    //  报文
                    final String payload = jsonObject.getString("payload");
                    LogUtils.i("unifyPay=", "payload------>" + payload);

                    UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.getInstance(thisActivity);

                    UnifyPayRequest payRequest = new UnifyPayRequest();
                    payRequest.payChannel = "02";

                    payRequest.payData = payload;


                    // The listener is attached before the request is sent so that the outcome of
                    // this request is delivered to it.
                    unifyPayPlugin.setListener(new UnifyPayListener() {
                        @Override
                        public void onResult(String resultCode, String resultInfo) {
                            try {
                                String resultStatus = "fail";
                                // "0000" reports success. "1003" shows the uninstall_alipay toast
                                // and reports "fail", as does any other code. The raw code and
                                // info are only logged.
                                if ("0000".equals(resultCode)) {
                                    resultStatus = "success";
                                } else if ("1003".equals(resultCode)) {
                                    toastUtil(thisActivity, thisActivity.getString(R.string.uninstall_alipay));
                                }

                                showPayResult(payOrderNo, resultStatus);

                                LogUtils.i("unifyPay=", "resultCode:  " + resultCode + "-----resultInfo:  " + resultInfo);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    unifyPayPlugin.sendPayRequest(payRequest);


                } catch (Exception ignored) {
                }

            }
        });

        /** 招行支付 */
        bridgeWebView.registerHandler("CMBPay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    LogUtils.i("nativeCMB", "招行支付--->" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    //  报文
                    final String payload = jsonObject.getString("payload");
                    // CallBackActivity receives the current payOrderNo, and its listener gets an
                    // order number back. That parameter shadows the field, so showPayResult
                    // reports the value handed back, not the field as it is then.
                    new CallBackActivity(thisActivity, payOrderNo, new CallBackResultListener() {
                        @Override
                        public void payResult(String payOrderNo, String result) {
                            showPayResult(payOrderNo, result);
                        }
                    }).toPay(payload);
                } catch (Exception ignored) {

                }
            }
        });

        /** 打开新的webview */
        bridgeWebView.registerHandler("createNewWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Opens a second screen for the requested URL. The current page stays loaded here.
                LogUtils.i("gotoWebview=", "打开新的webview---->" + data);
                String urlStr = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    urlStr = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(urlStr)) {
                        // startsWith("http") also covers https. Other URLs are resolved against
                        // the WebView's current URL: detail.html?id=3 on a page at /msg/list.html
                        // becomes /msg/detail.html?id=3.
                        boolean containHttp = urlStr.startsWith("http");
                        if (!containHttp && bridgeWebView != null && !TextUtils.isEmpty(bridgeWebView.getUrl())) {
                            URL url1 = new URL(bridgeWebView.getUrl());
                            URL url2 = new URL(url1, urlStr);
                            urlStr = url2.toURI().toString();
                        }

                        // Adds the rn=1 marker unless it is already present: page.html?id=3
                        // becomes page.html?id=3&rn=1, and page.html becomes page.html?rn=1.
                        if (urlStr.indexOf("?") > 0) {
                            if (!urlStr.contains("rn=1")) {
                                urlStr += "&rn=1";
                            }
                        } else {
                            urlStr += "?rn=1";
                        }
                    }

                    // A URL on the same host as the home URL opens the in-app PubWebViewActivity
                    // with the URL in the "params" extra. Any other host goes to an external
                    // ACTION_VIEW handler.
                    if (isSameHost(urlStr, loadUrl)) {
                        Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
                        intent.putExtra("params", urlStr);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                    }
                    callBackFunction.onCallBack("createNewWebView");
                } catch (Exception e) {
                }
            }
        });

        /** 主页 */
        bridgeWebView.registerHandler("goToHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Echoes the request before leaving. goToRn then stores the tab key "home" and
                // opens MainActivity; the next three handlers do the same with chat, smartSelect
                // and me.
                callBackFunction.onCallBack(data);
                goToRn("home");
            }
        });

        /** 聊天 */
        bridgeWebView.registerHandler("goToChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                callBackFunction.onCallBack(data);
                goToRn("chat");
            }
        });

        /** 跳转社区 */
        bridgeWebView.registerHandler("goToCommunity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                callBackFunction.onCallBack(data);
                goToRn("smartSelect");
            }
        });

        /** 跳转个人 */
        bridgeWebView.registerHandler("goToMe", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                callBackFunction.onCallBack(data);
                goToRn("me");
            }
        });

        /** 跳转通知 */
        bridgeWebView.registerHandler("goToNotice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Only logs the request and echoes it back; no navigation happens for this call.
                LogUtils.i("notice=", "跳转通知-------->" + data);
                callBackFunction.onCallBack(data);
            }
        });

        /** 跳转web */
        bridgeWebView.registerHandler("goToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("webview=", "跳转webview-------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Same relative-URL resolution as createNewWebView, but without the rn=1
                    // marker. A same-host URL replaces the page inside this WebView instead of
                    // opening a new screen.
                    String urlStr = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(urlStr)) {
                        boolean containHttp = urlStr.startsWith("http");
                        if (!containHttp && bridgeWebView != null && !TextUtils.isEmpty(bridgeWebView.getUrl())) {
                            URL url1 = new URL(bridgeWebView.getUrl());
                            URL url2 = new URL(url1, urlStr);
                            urlStr = url2.toURI().toString();
                        }
                    }
                    if (isSameHost(urlStr, loadUrl)) {
                        bridgeWebView.loadUrl(urlStr);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                    }
                    callBackFunction.onCallBack("goToWebview");
                } catch (Exception e) {
                }
            }
        });

        /** 分享链接 */
        bridgeWebView.registerHandler("goToShare", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("share=", "分享链接-------->" + data);
                // callfrom and WECHATTYPE are written before parsing, so they change even when a
                // missing key later makes getString throw and nothing is shared.
                storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareWebpage";
                String type = "";
                String url = "";
                String title = "";
                String describe = "";
                String imgUrl = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // All five keys are required through getString. Any absent key throws
                    // JSONException, which skips both the share and the reply.
                    type = jsonObject.getString("type");
                    url = jsonObject.getString("url");
                    title = jsonObject.getString("title");
                    describe = jsonObject.getString("description");
                    imgUrl = jsonObject.getString("image");
                    WxShareUtils.shareLink(type, url, title, describe, imgUrl);
                    callBackFunction.onCallBack("goToShare");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /** 分享图片 */
        bridgeWebView.registerHandler("goToSharePic", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享图片---------->" + data);
                MainApplication.WECHATTYPE = "shareImg";
                String type = "";
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    type = jsonObject.getString("type");
                    url = jsonObject.getString("url");
                    // Both type and url must be non-empty for the share. The reply is sent either
                    // way once both keys have been read.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                        WxShareUtils.shareImg(type, url);
                    }
                    callBackFunction.onCallBack("goToSharePic");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /** 分享文字 */
        bridgeWebView.registerHandler("goToShareText", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享文字---------->" + data);
                MainApplication.WECHATTYPE = "shareText";
                String type = "";
                String text = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    type = jsonObject.getString("type");
                    text = jsonObject.getString("text");
                    // As with pictures, an empty type or text skips the share but still
                    // acknowledges. Here any exception is caught, not only JSONException.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(text)) {
                        WxShareUtils.shareText(type, text);
                    }
                    callBackFunction.onCallBack("goToShareText");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 分享视频 */
        bridgeWebView.registerHandler("goToShareVideo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享视频---------->" + data);
                MainApplication.WECHATTYPE = "shareVideo";
                String type = "";
                String url = "";
                String title = "";
                String description = "";
                String image = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    type = jsonObject.getString("type");
                    url = jsonObject.getString("url");
                    title = jsonObject.getString("title");
                    description = jsonObject.getString("description");
                    image = jsonObject.getString("image");

                    // Only type and url are checked for emptiness. title, description and image
                    // only have to exist as keys, and their values may be empty.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                        WxShareUtils.shareVideo(type, url, title, description, image);
                    }
                    callBackFunction.onCallBack("goToShareVideo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** app唤醒微信小程序 */
        bridgeWebView.registerHandler("openMinProgram", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("openMinProgram=", "app打开微信小程序---------->" + data);
                String userName = "";
                String path = "";
                String type = "";
                int miniProgramType = 0;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString turns a missing userName into an empty string, and then nothing
                    // opens. path and type are optional and default to empty.
                    userName = jsonObject.optString("userName");
                    if(jsonObject.has("path")) {
                        path = jsonObject.optString("path");
                    }
                    if(jsonObject.has("type")) {
                        type = jsonObject.optString("type");
                    }

                    // type "1" picks the TEST constant and "2" picks the PREVIEW constant. Any
                    // other value, including a missing type, leaves miniProgramType at 0.
                    if("1".equals(type)){
                        miniProgramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                    } else if("2".equals(type)) {
                        miniProgramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                    }

                    if (!TextUtils.isEmpty(userName) ) {
                        WxShareUtils.openMinProgram(userName, path, miniProgramType);
                    }
                    callBackFunction.onCallBack("openMinProgram");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 分享微信小程序 */
        bridgeWebView.registerHandler("goToShareMiniProgramTST", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("share=", "分享链接-------->" + data);
                storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareMiniProgram";
                String username = "";
                String path = "";
                String imgUrl = "";
                String title = "";
                String type  ="";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // username and type are optional, while path, image and title are required
                    // through getString. title is passed for two of the arguments of
                    // shareMiniProg.
                    username = jsonObject.optString("username");
                    path = jsonObject.getString("path");
                    imgUrl = jsonObject.getString("image");
                    title = jsonObject.getString("title");
                    type = jsonObject.optString("type");
                    int miniProgramType = 0;
                    if ("1".equals(type)) {
                         miniProgramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                    } else if("2".equals(type)) {
                        miniProgramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                    }

                    if(!TextUtils.isEmpty(username) ) {
                        WxShareUtils.shareMiniProg(path, username, imgUrl, title, title, miniProgramType);
                    }
                    callBackFunction.onCallBack("goToShareMiniProgramTST");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 下载图片 */
        bridgeWebView.registerHandler("downloadImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("share=", "下载图片---------->" + data);
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // downImg does blocking network work, so it runs on a new thread. The page is
                    // acknowledged immediately, before the file exists.
                    url = jsonObject.getString("url");
                    String finalUrlImg = url;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downImg(finalUrlImg);
                        }
                    }).start();
                    callBackFunction.onCallBack("downloadImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /** 录制视频 */
        bridgeWebView.registerHandler("videoRecord", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("uploadVideo=", "上传视频-------->" + data);
                // Echoes the request, then launches the camera through the application-wide
                // activity reference rather than this fragment's host activity.
                callBackFunction.onCallBack(data);
                CameraActivity.lanuchForPhoto(MainApplication.activity);
            }
        });

        /** 下载视频 */
        bridgeWebView.registerHandler("videoDownload", new BridgeHandler() {

            @Override
            public void handler(final String data, CallBackFunction callBackFunction) {
                HashMap hashMap = new HashMap();
                // The reply "1" goes out before the request is even parsed, so it only means the
                // call arrived, not that a download started or finished.
                callBackFunction.onCallBack("1");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    LogUtils.i("download=", "url--->" + data.toString());
                    final String urlDown = jsonObject.getString("videoUrl");
                    // An empty videoUrl shows the failure toast at once. Otherwise a centred
                    // "downloading" toast appears and videoDownload runs on its own thread.
                    if (TextUtils.isEmpty(urlDown)) {
                        toastUtil(thisActivity, "下载失败!");
                    } else {
                        LogUtils.i("download=", "视频下载中。。。。" + urlDown);
                        toastCenterUtil(thisActivity, "下载中...");
                        new Thread(new Runnable() {
                            public void run() {
                                videoDownload(urlDown);
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 跳转金币 */

        bridgeWebView.registerHandler("goToCoinScreen", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    LogUtils.i("goToCoinScreen=", "跳转到金币---------->" + data);
                    Intent intent = new Intent(thisActivity, MyCoinActivity.class);
                    startActivity(intent);
                    callBackFunction.onCallBack("goToCoinScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 跳转登录 */
        bridgeWebView.registerHandler("goToLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    //判断是否登录
                    String uid = storeHelper.getString("uid");
                    String accessJwt = storeHelper.getString("accessJwt");
                    String userKey = storeHelper.getString("userKey");
                    String accountToken = storeHelper.getString("accountToken");
                    if (!TextUtils.isEmpty(uid)
                            && !TextUtils.isEmpty(accessJwt)
                            && !TextUtils.isEmpty(userKey)
                            && !TextUtils.isEmpty(accountToken)
                    ) {
                        //已登录
                        callH5LoginResult();
                    } else {
                        //未登录跳登录
                        MainApplication.sourceActivityToLoginClazz = PubWebViewActivity.class;
                        startActivity(new Intent(thisActivity, LoginActivity.class));
                    }
                    callBackFunction.onCallBack("goToLogin");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        /** 跳转搜索 */
        bridgeWebView.registerHandler("goToSearchScreen", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("goToSearchScreen=", "跳转到搜索---------->" + data);
                String platform = "";
                try {
                    // The inner try lets a malformed request fall back to an empty platform, and
                    // SearchActivity still opens.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("platform")) {
                            platform = jsonObject.getString("platform");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(thisActivity, SearchActivity.class);
                    intent.putExtra("platform", platform);
                    startActivity(intent);
                    callBackFunction.onCallBack("goToSearchScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** hhwebPay*/
        bridgeWebView.registerHandler("hhwebPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String payload = jsonObject.getString("payload");
                    LogUtils.i("hhwebPay=", "payload------>" + payload);
                    // Records the same login source class as goToLogin, then hands the raw payload
                    // to HhPayAct. Any failure is only logged, and the page gets no reply.
                    MainApplication.sourceActivityToLoginClazz = PubWebViewActivity.class;
                    HhPayAct.startPay(thisActivity, payload);
                    callBackFunction.onCallBack("hhwebPay");
                } catch (Exception e) {
                    Log.e(TAG, "hhPay handler: " + e.getMessage());
                }
            }
        });

        /** isJTHYSInstall*/
        bridgeWebView.registerHandler("isJTHYSInstall", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    // Checks one fixed package name and replies with a JSON object whose
                    // isAppInstall field is "1" when that package is installed and "0" when it is
                    // not.
                    boolean isInstall = SystemUtils.isAppInstalled(thisActivity, "com.hhmedic.app.doctor");
                    JSONObject res = new JSONObject();
                    res.put("isAppInstall", isInstall ? "1" : "0");
                    callBackFunction.onCallBack(res.toString());
                    LogUtils.i("isJTHYSInstall", res.toString());
                } catch (Exception e) {
                    Log.e(TAG, "isJTHYSInstall handler: ", e);
                }
            }
        });

        /** openAppBySchema 打開app */
        bridgeWebView.registerHandler("openAppBySchema", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    LogUtils.i("openAppBySchema=", "openAppBySchema---------->" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    String schema = jsonObject.getString("schema");
                    Intent intent;
                    if (!TextUtils.isEmpty(schema)) {
                        if ("jtDoctor://".equals(schema)) {
                            schema = "jtDoctor://launch";
                        }

                        // URI_INTENT_SCHEME also accepts intent: URIs. Adding the BROWSABLE
                        // category and clearing the component and selector leaves only action,
                        // data and category to pick the target, as for a link opened from a
                        // browser.
                        intent = Intent.parseUri(schema, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }

                    callBackFunction.onCallBack("openAppBySchema");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 用浏览器打开网页
         */
        bridgeWebView.registerHandler("openBrowser", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    LogUtils.i("openBrowser=", "openBrowser---------->" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    // An empty url skips the launch but is still acknowledged. If no activity can
                    // open the URI, the exception is caught below and the reply is skipped.
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }

                    callBackFunction.onCallBack("openBrowser");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** copyToPasteboard 复制到剪贴板 */
        bridgeWebView.registerHandler("copyToPasteboard", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    LogUtils.i("copyToPasteboard=", "copyToPasteboard---------->" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    String key = jsonObject.getString("key");
                    // Copies the text of the key field. A missing key throws, and then nothing is
                    // copied and no reply is sent.
                    SystemUtils.SetClipboardData(key);
                    callBackFunction.onCallBack("copyToPasteboard");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** getPasteboard 读取剪贴板*/
        bridgeWebView.registerHandler("getPasteboard", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                try {
                    LogUtils.i("getPasteboard=", "getPasteboard---------->" + data);
                    // The reply waits for SystemUtils' callback, so the page receives the
                    // clipboard text itself rather than an acknowledgement.
                    SystemUtils.GetClipboardData(thisActivity, new SystemUtils.Fun() {
                        @Override
                        public void onCallBack(String text) {
                            callBackFunction.onCallBack(text);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** goToCalendarScreen 添加日程页 */
        bridgeWebView.registerHandler("goToCalendarScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Ignores the request data; it opens the calendar screen and acknowledges.
                try {
                    CalendarEventActivity.startActivity(thisActivity);
                    callBackFunction.onCallBack("goToCalendarScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 批量下载图片 */
        bridgeWebView.registerHandler("downloadImgs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                String urls = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // urls is read as a string and parsed by Gson into a String array, for example
                    // the string ["a.jpg","b.jpg"] gives two entries.
                    urls = jsonObject.getString("urls");
                    Gson gson = new Gson();
                    String[] urlList = gson.fromJson(urls, String[].class);
                    // Names of page-side handlers given to DownloadManager. They default to
                    // downloadProgress and downloadResult unless the request supplies its own.
                    String progressHandler = "downloadProgress";
                    String resultHandler = "downloadResult";
                    if (jsonObject.has("progressHandler")) {
                        progressHandler = jsonObject.getString("progressHandler");
                    }
                    if (jsonObject.has("resultHandler")) {
                        resultHandler = jsonObject.getString("resultHandler");
                    }
                    // The batch runs inside DownloadManager with this WebView passed along; this
                    // handler only acknowledges that the batch was handed over.
                    DownloadManager.getInstance().batchDownload(getActivity(), "IMAGE_TYPE", urlList, progressHandler, resultHandler,
                            bridgeWebView);
                    callBackFunction.onCallBack("downloadImgs");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 批量下载视频 */
        bridgeWebView.registerHandler("downloadVideos", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                String urls = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    urls = jsonObject.getString("urls");
                    Gson gson = new Gson();
                    String[] urlList = gson.fromJson(urls, String[].class);
                    String progressHandler = "downloadProgress";
                    String resultHandler = "downloadResult";
                    if (jsonObject.has("progressHandler")) {
                        progressHandler = jsonObject.getString("progressHandler");
                    }
                    if (jsonObject.has("resultHandler")) {
                        resultHandler = jsonObject.getString("resultHandler");
                    }
                    // Same flow as downloadImgs but with the VEDIO_TYPE key, the same key that
                    // videoDownload passes to saveFileToAlbum.
                    DownloadManager.getInstance().batchDownload(getActivity(), "VEDIO_TYPE", urlList, progressHandler, resultHandler,
                            bridgeWebView);
                    callBackFunction.onCallBack("downloadVideos");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 排行榜 */
        bridgeWebView.registerHandler("rankingList", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Echoes the request first. A non-empty uid opens RedListActivity; otherwise
                // LoginActivity opens without recording a source class.
                callBackFunction.onCallBack(data);
                if (!TextUtils.isEmpty(getUid())) {
                    startActivity(new Intent(thisActivity, RedListActivity.class));
                } else {
                    startActivity(new Intent(thisActivity, LoginActivity.class));
                }
            }
        });

        /** 聊天室-enterChatRoom */
        bridgeWebView.registerHandler("enterChatRoom", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String roomId = "";
                    if (jsonObject.has("roomId")) {
                        roomId = jsonObject.getString("roomId");
                    }
                    // checkAuth defaults to "0" and roomId to an empty string when the page leaves
                    // them out; both go to ChatHelper unchecked.
                    String checkAuth = "0";
                    if (jsonObject.has("checkAuth")) {
                        checkAuth = jsonObject.getString("checkAuth");
                    }
                    ChatHelper.getInstance().enterChatRoom(thisActivity, roomId, getUid(), checkAuth);
                    callBackFunction.onCallBack("enterChatRoom");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** 聊天 enterChat */
        bridgeWebView.registerHandler("enterChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String chatType = "";
                    if (jsonObject.has("chatType")) {
                        chatType = jsonObject.getString("chatType");
                    }
                    String chatId = "";
                    if (jsonObject.has("chatId")) {
                        chatId = jsonObject.getString("chatId");
                    }
                    String chatName = "";
                    if (jsonObject.has("chatName")) {
                        chatName = jsonObject.getString("chatName");
                    }
                    String memberCount = "";
                    if (jsonObject.has("memberCount")) {
                        memberCount = jsonObject.getString("memberCount");
                    }
                    String showAnnouncement = "";
                    if (jsonObject.has("showAnnouncement")) {
                        showAnnouncement = jsonObject.getString("showAnnouncement");
                    }
                    // Absent fields are passed to ChatHelper as empty strings; no value is
                    // validated here.
                    ChatHelper.getInstance().enterChat(thisActivity, chatType, chatId, chatName, memberCount, showAnnouncement);
                    callBackFunction.onCallBack("enterChat");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** presentPopView 弹窗 */
        bridgeWebView.registerHandler("presentPopView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("presentPopView=", "弹起popView---->" + data);
                try {
                    // The whole request is parsed as an AlertModal. Each dialog click later calls
                    // a fixed-name page handler with empty data, separate from this request's
                    // callback.
                    AlertModal model = new Gson().fromJson(data, AlertModal.class);
                    DialogUtils.showWebViewDialog(getActivity(), model, new AlertModal.Click() {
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
                    callBackFunction.onCallBack("presentPopView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** removePopView 弹窗 */
        bridgeWebView.registerHandler("removePopView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    // Closes the dialog that presentPopView opened through DialogUtils, then
                    // acknowledges.
                    DialogUtils.closeWebViewDialog();
                    callBackFunction.onCallBack("removePopView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /** refreshNotificationMark 刷新通知 */
        bridgeWebView.registerHandler("refreshNotificationMark", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.i("refreshNotificationMark=", "refreshNotificationMark---->" + data);
                try {
                    // Fetches the unread count only when a uid is stored. The reply is sent either
                    // way.
                    if (!TextUtils.isEmpty(getUid())) {
                        WebViewComHandler.getNoticeUnread(thisActivity, getAccessJwt());
                    }
                    callBackFunction.onCallBack("refreshNotificationMark");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /***
     * 登录信息回传h5
     */
    public void callH5LoginResult() {
        LogUtils.i("callH5LoginResult=", "callH5LoginResult:  ");
        try {
            // Keys sent to userStatusOnChange: uid, token (taken from accountToken), userkey in
            // lower case, and accessJwt. The page's reply is ignored.
            Map<String, String> bean = new HashMap<>();
            bean.put("uid", storeHelper.getString("uid"));
            bean.put("token", storeHelper.getString("accountToken"));
            bean.put("userkey", storeHelper.getString("userKey"));
            bean.put("accessJwt", storeHelper.getString("accessJwt"));
            String gsonStr = new Gson().toJson(bean);
            bridgeWebView.callHandler("userStatusOnChange", gsonStr, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } catch (Exception e) {
            LogUtils.i("callH5LoginResult=", "callH5LoginResult:  fail " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void callH5(String eventName) {
        try {
            // Sends an event with empty data to the named page handler. A null WebView, before
            // initView has run, makes the call do nothing.
            if (bridgeWebView != null) {
                bridgeWebView.callHandler(eventName, "", new CallBackFunction() {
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
     * 支付结果回传h5
     */
    public void showPayResult(String orderNo, String result) {
        LogUtils.i("newPayResult=", "showPayResult:  " + orderNo);
        try {
            // The payload looks like {"payOrderNo":"A1","result":"success"}, where result is
            // "success" or "fail" as chosen by the calling payment handler.
            Map<String, String> bean = new HashMap<>();
            bean.put("payOrderNo", orderNo);
            bean.put("result", result);
            String gsonStr = new Gson().toJson(bean);
            bridgeWebView.callHandler("payResult", gsonStr, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } catch (Exception e) {
            LogUtils.i("newPayResult=", "showPayResult:  fail " + orderNo);
            e.printStackTrace();
        }
    }

    /**
     * 下载视频
     */
    public void videoDownload(final String url) {
        LogUtils.i("download=", "url--->" + url);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File file;
        // FileUtils derives the target path from the URL. The same path is used for the existence
        // check, both toasts and the album save.
        String f = FileUtils.getDownloadVideoFile(thisActivity,url);

        file = new File(f);

        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect timeout is set. A status other than 200 throws before any file is
            // created and ends in the failure toast.
            con.setConnectTimeout(3000);

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception();
            }


            // An existing file counts as already downloaded: the toast shows its path and the
            // method returns. The finally block still runs the album save and the scan.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                LogUtils.i("download=", "downloadFail-->视频已存在");

                // This method runs on a worker thread, so toasts are posted to the UI thread.
                // getActivity must still return the host when these lines run.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastUtilLong(thisActivity, "视频已下载!" + "存储在" + f);
                    }
                });

                return;
            }

            try {
                inputStream = con.getInputStream();
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
            } catch (Exception ex) {
                // The partial file is deleted and the streams are closed before rethrowing, so the
                // exists check does not treat a broken file as finished next time.
                file.delete();
                if (inputStream != null) inputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
                throw ex;
            }

            LogUtils.i("download=", "downloadSuccess-->" + f);
            // Success is announced before the streams are closed below.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastUtilLong(getActivity(), getString(R.string.video_download_finish) + f);
                }
            });

            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            LogUtils.i("download=", "下载失败---->" + e.toString());

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastUtil(thisActivity, "下载失败!");
                }
            });

        } finally {
            // Runs on every path, including failures and the already-exists return. Errors from
            // the album save or the scan are only printed.
            LogUtils.i("download=", "发送到系统视频里");
            try {
                FileUtils.saveFileToAlbum(getContext(), "VEDIO_TYPE", f);
                // A media-scanner broadcast on a file: URI makes the file appear in gallery apps.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + f)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /*** 下载图片 */
    public void downImg(final String urlImg) {
        LogUtils.i("downloadImg=", "要下载的图片----->" + urlImg);
        String fileScheme = "";
        // ECLAIR_MR1 is API 7, so from API 8 on images go to a TSTImg folder under the public
        // Pictures directory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            fileScheme = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/TSTImg/";
        } else {
            fileScheme = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/TSTImg/";
        }

        String imgPath = SavaImage(GetImageInputStream(urlImg), fileScheme, urlImg);
        // Success is judged only by whether the file exists afterwards, because SavaImage returns
        // the same path whether it succeeded or failed.
        toastUtil(thisActivity, new File(imgPath).exists() ? "图片下载到: " + imgPath : "下载失败!");
    }

    /*** 下载网络图片*/
    public Bitmap GetImageInputStream(String imageurl) {
        URL url;
        HttpURLConnection connection = null;
        // Stays null when connecting or decoding fails. The exception is only printed, and the
        // stream is closed only on success.
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); // 超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); // 设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*** 保存图片*/
    public String SavaImage(Bitmap bitmap, String path, String urlImg) {
        // The file name is the last URL segment from suffixUrl. An existing file is returned as it
        // is, without downloading again.
        String newImage = path + suffixUrl(urlImg);
        File file = new File(newImage);
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        File fileDir = null;

        try {
            // mkdir creates only the last folder level; it relies on the public parent directory
            // already existing.
            if (!file.getParentFile().exists()) {
                fileDir = file.getParentFile();
                fileDir.mkdir();
            }
            if (file.exists()) {
                return newImage;
            } else {
                file.createNewFile();

                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(urlImg).openConnection();
                    con.setConnectTimeout(3000);
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception();
                    }
                    inputStream = con.getInputStream();
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteCount);
                    }
                } catch (Exception ex) {
                    // Removing the partial file keeps the exists check above from returning a
                    // broken image on a later call.
                    file.delete();
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                    throw ex;
                }
                fileOutputStream.close();
                inputStream.close();
                LogUtils.i("downloadImg", "success");
                return newImage;
            }

        } catch (Exception e) {
            LogUtils.i("downloadImg=", "error---->" + e.toString());
            // Returns the path even after a failure, so callers have to check whether the file
            // exists.
            return newImage;
        } finally {
            Log.i("downloadImg=", "发送广播到到系统相册");
            // finally broadcasts a scan for the path on every outcome, including the early return
            // for a file that already exists.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newImage)));
        }
    }

    /*** 截取URL的后缀*/
    public static String suffixUrl(String url) {
        // Returns the text after the last slash: x/y/c.jpg gives c.jpg, and x/y/ gives y because
        // split drops trailing empty strings. Query text is kept, so c.jpg?v=2 stays whole. An
        // empty or null URL gives default.mp4.
        String fileName = "default.mp4";
        if (!TextUtils.isEmpty(url)) {
            String[] tempStrArr = url.split("/");
            fileName = tempStrArr[tempStrArr.length - 1];
            LogUtils.i("download=", "fileName--->" + fileName);
        }
        return fileName;
    }
    /************************* 下载图片和视频 ********************************/

    public void goToRn(String params) {
        Log.i("weburl=", "h5传过来的参数---->" + params);
        // The tab key is handed over through storeHelper under checkBtn; the intent itself carries
        // no extras.
        storeHelper.setString("checkBtn", params);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Saves the file as <pdfTitle>.pdf under a downloadPDF folder. finally always opens
     * PdfActivity, even after a failure, with whatever path was set by then.
     */
    public void downLoadPdf(String urlStr, String title, String orderNo, String pdfTitle) {
        String pdf = "";
        try {
            String pdfDir;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                pdfDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/downloadPDF/";
            } else {
                pdfDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/downloadPDF/";
            }

            File file = new File(pdfDir + pdfTitle + ".pdf");
            // The canonical check rejects titles that leave the folder: a pdfTitle of ../x
            // resolves outside downloadPDF and throws. The trailing separator stops a sibling
            // folder that shares the name prefix from passing.
            String dirCanonical = new File(pdfDir).getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(dirCanonical)) {
                throw new IllegalArgumentException("invalid pdf title: " + pdfTitle);
            }
            // pdf is set only after the check passes, so a rejected title opens the viewer with an
            // empty path. A failed download leaves the path of a file that was deleted.
            pdf = pdfDir + pdfTitle + ".pdf";
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }

            // An existing file is reused without a new request. Only a read timeout is set on this
            // connection.
            if (!file.exists()) {
                file.createNewFile();
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(5000);
                    // Any status other than 200 throws into the cleanup catch, which deletes the
                    // freshly created empty file.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        fileOutputStream.close();
                        inputStream.close();
                        LogUtils.i("downpdf=", "下载完成");
                    } else {
                        throw new Exception();
                    }
                } catch (Exception ex) {
                    file.delete();
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                    throw ex;
                }
            }

        } catch (Exception e) {
            LogUtils.i("downpdf=", "下载失败" + e.toString());

        } finally {
            // Started from the download thread through the host activity. title and orderNo pass
            // through unchanged.
            Intent intent = new Intent(thisActivity, PdfActivity.class);
            intent.putExtra("pdf", pdf);
            intent.putExtra("title", title);
            intent.putExtra("orderNo", orderNo);
            thisActivity.startActivity(intent);
        }
    }

    /**
     * 拼接url
     */
    public String completeUrl() {
        // The base URL is the stored notifications value, or UrlUtils.notifications when nothing
        // is stored.
        String uid = getUid();
        String userKey = getUserKey();
        String loadUrl = storeHelper.getString("notifications");
        if(TextUtils.isEmpty(loadUrl)) {
            loadUrl = UrlUtils.notifications;
        }

        LogUtils.i("webview=", "home无参url----->" + loadUrl);

        // indexOf > 0 chooses the joiner: page?tab=1 gets &uid=..., while page gets ?uid=....
        // userKey and uid are each sent twice, also as uuid and appid.
        if (loadUrl.indexOf("?") > 0) {
            loadUrl = loadUrl + "&uid=" + uid + "&userKey=" + userKey + "&accountToken=" + getAccoutnToken()
                    + "&isabroad=" + getIsabroad()
                    + "&appVersion=" + getVersionCode()
                    + "&versionString=" + getVersionName()
                    + "&uuid=" + userKey
                    + "&appid=" + uid
                    + "&isNative=1&accessJwt=" + getAccessJwt();
        } else {
            loadUrl = loadUrl + "?uid=" + uid + "&userKey=" + userKey + "&accountToken=" + getAccoutnToken()
                    + "&isabroad=" + getIsabroad()
                    + "&appVersion=" + getVersionCode()
                    + "&versionString=" + getVersionName()
                    + "&uuid=" + userKey
                    + "&appid=" + uid
                    + "&isNative=1&accessJwt=" + getAccessJwt();
        }

        // A query exists by this point, so & is the right joiner. The back control is hidden
        // unless the stored URL sets navigatorBackHidden itself.
        if (!loadUrl.contains("navigatorBackHidden=")) {
            loadUrl = loadUrl + "&navigatorBackHidden=1";
        }

        // Because of this side effect, refreshLayout has to be assigned before completeUrl is
        // called.
        if (loadUrl.contains("nativeRefresh=1")) {
            refreshLayout.setEnableRefresh(true);//允许下拉刷新
        } else {
            refreshLayout.setEnableRefresh(false);//禁止下拉刷新
        }
        return loadUrl;
    }

    public void errorRefresh() {
        // Loads the home URL again, not the URL that failed, so a page reached through goToWebview
        // is left behind on retry.
        if (!TextUtils.isEmpty(loadUrl)) {
            if (bridgeWebView != null) {
                bridgeWebView.loadUrl(loadUrl);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("main=", "onResume");
        // freshMessage is a one-shot flag. It is cleared before the URL is rebuilt, so each time
        // it is set the page reloads once with the current stored values.
        if(MainApplication.freshMessage){
            MainApplication.freshMessage = false;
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
        // Pairs with the guarded register in onCreateView. isFront is also reset here.
        EventBus.getDefault().unregister(this);
        isFront = false;
        LogUtils.i(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Branches on the API level, matching the chooser each level uses: onShowFileChooser from
        // Lollipop on, and openFileChooser before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult yields null on cancel or when no data is returned, which tells the
                // WebView that no file was chosen.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }
                // A cancelled pick or a missing intent is answered with null so the page's file
                // input is released.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                // Before Lollipop, any other request code shows this toast.
                Toast.makeText(thisActivity, "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }

    }

    private void setStatusBarHeight() {
        try {
            status_bar_img = (ImageView) view.findViewById(R.id.status_bar_img);
            ViewGroup.LayoutParams layoutParams = status_bar_img.getLayoutParams();
            // The spacer takes the height stored in SystemUtils.statusBarHeight so the content
            // starts below the status bar. Failures are only logged.
            layoutParams.height = SystemUtils.statusBarHeight;
            status_bar_img.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Log.e(TAG, "setStatusBarHeight: ", e);
        }
    }
    /**
     * The header closes after 2000 ms, and the reload is posted with the same delay on a Handler
     * bound to the calling thread's looper.
     */
    class OnRefresh implements OnRefreshListener{
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            refreshlayout.finishRefresh(2000,true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(loadUrl)) {
                        // reload repeats the page currently shown, unlike errorRefresh, which goes
                        // back to loadUrl.
                        bridgeWebView.reload();
                    }
                }
            },2000);


        }

    }
    /**
     * Every CallH5 event posted on the default EventBus sends the stored login values to the page
     * again.
     */
    @Subscribe
    public void onEventMainThread(CallH5 callH5) {
        callH5LoginResult();
    }
    @Override
    public void onClick(View v) {
        // Only the retry text is handled here. back_img, back_img_error and test_btn reach this
        // method but match no branch.
        if(v.getId() == R.id.refresh_now_text){
            errorRefresh();
        }

    }

}
