/*
 * Shows product search results in a bridge-enabled WebView and lets the page call native features
 * through named JavaScript handlers. onCreate reads the search key, platform filter and
 * showPlatform flag from the launching Intent. initView configures the WebView, registers every
 * handler and loads the URL built by completeUrl, which carries login tokens, version data and the
 * encoded key as query parameters. The handlers cover local storage, navigation, WeChat sharing,
 * image and video downloads, several payment SDKs and login. The Alipay, UnifyPay, CMB and
 * TPayResult payment paths each end in showPayResult, which reports payOrderNo (set earlier by
 * getOrderCode) back to the page. Login changes reach the page through callH5LoginResult, and the
 * EventBus registration made in onCreate is undone in onDestroy.
 */
package com.jalronex.tinsecret.activity;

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
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.UdeskHelp;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.base.WxShareUtils;
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.base.view.CustomerBridgeWebViewClient;
import com.jalronex.tinsecret.base.view.ProgressBridgeView;
import com.jalronex.tinsecret.camera.CameraActivity;
import com.jalronex.tinsecret.chat.DialogUtils;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;
import com.jalronex.tinsecret.cmbPay.CallBackResultListener;
import com.jalronex.tinsecret.ffmpeg.activity.VideoPlayApiActivity;
import com.jalronex.tinsecret.hhPay.HhPayAct;
import com.jalronex.tinsecret.payFor.PayResult;
import com.jalronex.tinsecret.udesk.UdeskH5;
import com.jalronex.tinsecret.unifyPay.TPayResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "SearchDetailActivity";
    /**
     * Self reference that the anonymous handlers and callbacks use as their Context. It is
     * assigned in onCreate, so it is null until then.
     */
    public SearchDetailActivity thisActivity;
    private ProgressBridgeView bridgeWebView;
    /**
     * Search page URL built by completeUrl. Besides being loaded, it is the reference URL for the
     * BaseFragment.isSameHost checks in createNewWebView and goToWebview.
     */
    private String loadUrl = "";
    private String searchKey = "";
    /**
     * Platform filter from the launching Intent. It is appended as the platforms parameter only
     * when non-empty, and it is handed back to SearchActivity when the user edits the search.
     */
    private String platform= "";
    private TextView show_tv;
    private LinearLayout show_layout;
    private LinearLayout search_x_layout;
    private ImageView back_iv;
    private View view_null;
    private WebSettings webSettings;
    /**
     * Not used on this screen itself; onClick passes it through unchanged to SearchActivity.
     */
    private boolean showPlatform;
    /**
     * Order number the page reports through getOrderCode. It stays empty until then and is the
     * payOrderNo that showPayResult sends back, so the page must report it before starting a
     * payment to get it echoed in the result.
     */
    private String payOrderNo = "";
    /**
     * Stored appHomepage value, or UrlUtils.appHomepage when nothing is stored; it is read only to
     * derive hostStr.
     */
    private String urlHome;
    /**
     * Host part of urlHome, returned to the page by the getStoreHost handler. It stays empty when
     * urlHome contains no slash.
     */
    private String hostStr = "";
    /**
     * The Intent extras are read before initView because initView displays searchKey and builds
     * the page URL from searchKey and platform. Registering with EventBus here lets the TPayResult
     * and CallH5 subscribers receive events until onDestroy unregisters them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_detail);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        thisActivity = this;
        searchKey = getIntent().getStringExtra("searchKey");
        platform = getIntent().getStringExtra("platform");
        showPlatform = getIntent().getBooleanExtra("showPlatform",false);
        initView();

        // A non-empty stored homepage overrides the built-in default; an empty or missing stored
        // value falls back to UrlUtils.appHomepage.
        String tmp = storeHelper.getString("appHomepage");
        if (TextUtils.isEmpty(tmp))
            tmp = UrlUtils.appHomepage;
        urlHome = tmp;

        if (urlHome.contains("/")){
            int hostEnd = getPosition(urlHome,3)-1;
            if (hostEnd < getPosition(urlHome,2)) {
                hostEnd = urlHome.length();
            }
            hostStr = urlHome.substring(getPosition(urlHome,2), hostEnd);
        }
    }

    /**
     * Upload callback kept by the openFileChooser overloads while the system chooser is open.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code the file chooser overloads pass to startActivityForResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;

    /**
     * Binds the header views and their click listeners, configures the WebView, registers all
     * bridge handlers and then loads the search page. Handlers are registered before loadUrl so
     * they are in place when page scripts first call them.
     */
    public void initView(){
        back_iv = findViewById(R.id.back_iv);
        show_layout = findViewById(R.id.show_layout);
        search_x_layout = findViewById(R.id.search_x_layout);
        show_tv = findViewById(R.id.show_tv);
        view_null = findViewById(R.id.view_null);
        bridgeWebView = findViewById(R.id.bridgeWebView);

        show_tv.setText(searchKey);
        back_iv.setOnClickListener(this);
        show_layout.setOnClickListener(this);
        search_x_layout.setOnClickListener(this);
        view_null.setOnClickListener(this);

        webSettings = bridgeWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();//将UA设置进去
        // Appends a VersionString token carrying getVersionName() to the default user agent, so
        // page scripts can read the app version from the user agent string.
        webSettings.setUserAgentString(userAgent +" "+"VersionString/"+ getVersionName());
        LogUtils.i("userAgent","userAgent: "+webSettings.getUserAgentString());
        // Lets page audio and video start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows through window.open without a user click.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);//解决图片不显示
        // Wide viewport together with overview mode renders pages that declare a wider layout
        // scaled to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//support zooming webview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some HTTP subresources, such as images, under the WebView's
            // compatibility rules. This setting exists only on API 21 and later.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCacheEnabled(true);
        // Fixes text scaling at 100 percent, so the system font size setting does not enlarge page
        // text.
        webSettings.setTextZoom(100);
        //启动地理定位
        webSettings.setGeolocationEnabled(true);
        //开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);
        // LOAD_DEFAULT uses cached resources when HTTP caching rules allow it, and otherwise loads
        // them from the network.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存模式
        webSettings.setAllowFileAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        registerHandler();
        // completeUrl always appends a query, so loadUrl is never empty here. The isEmpty check
        // only matters if that method changes.
        loadUrl = completeUrl(searchKey);
        if (!TextUtils.isEmpty(loadUrl)) {
            bridgeWebView.loadUrl(loadUrl);
        }
        bridgeWebView.setDrawingCacheEnabled(true);
        bridgeWebView.buildDrawingCache();
        bridgeWebView.buildLayer();
        // Each override calls super first so the bridge client's own handling still runs; beyond
        // that, the overrides only log.
        bridgeWebView.setWebViewClient(new CustomerBridgeWebViewClient(bridgeWebView){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.i("", "onPageFinished-->" + url);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                LogUtils.i("webview=", "webError1111111");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Android M (6.0)
                    return;
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                LogUtils.i("webview=", "webError222222");

            }
        });
        // Forwards load progress to ProgressBridgeView.progressChange so its progress indicator
        // tracks the page.
        bridgeWebView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int newProgress) {
                if (bridgeWebView !=null){
                    bridgeWebView.progressChange(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
            // The openFileChooser overloads are not declared by WebChromeClient, which is why they
            // carry no @Override. Each one stores the callback in mUploadMessage and opens a
            // system chooser limited to images under FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg,
                                           String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                SearchDetailActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                           String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                SearchDetailActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                SearchDetailActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
            // Hands the location permission question to DialogUtils.askLocation, passing the
            // requesting origin and the callback that grants or denies access.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                DialogUtils.askLocation(SearchDetailActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }

        });
    }

    /**
     * Registers every named handler the page can call through the bridge. Each handler receives
     * the page's data string, usually JSON, and replies through CallBackFunction. Most handlers
     * catch their own exceptions, so malformed JSON or a missing required key usually means the
     * page simply gets no reply.
     */
    public void registerHandler(){
        // Passes the raw data to setDataFromH5 and returns its result string to the page. An
        // exception is only logged, and the page gets no reply.
        bridgeWebView.registerHandler("setLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String str = setDataFromH5(data);
                    LogUtils.i("DataFromH5=","回调str: "+str);
                    function.onCallBack(str);
                } catch (Exception e) {
                    LogUtils.i("DataFromH5=","exception: "+e.toString());
                }
            }
        });

        // Looks the value up through getDataFromH5 and returns it. Failures are ignored, leaving
        // the page's callback unanswered.
        bridgeWebView.registerHandler("getLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    String str = getDataFromH5(data);
                    function.onCallBack(str);
                } catch (Exception e) {

                }
            }
        });

        // Ignores the page's data and replies with getStoreHost applied to hostStr, the host
        // derived from the homepage URL in onCreate.
        bridgeWebView.registerHandler("getStoreHost", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    String str = getStoreHost(hostStr);
                    function.onCallBack(str);
                } catch (Exception e) {

                }
            }
        });

        // Deletes through deleteDataFromH5, then replies with the fixed string deleteLocalStorage
        // as an acknowledgement.
        bridgeWebView.registerHandler("deleteLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    deleteDataFromH5(data);
                    function.onCallBack("deleteLocalStorage");
                } catch (Exception e) {

                }
            }
        });

        // goToInvoice:发票
        bridgeWebView.registerHandler("goToInvoice", new BridgeHandler() {
            // Opens PdfActivity with url, orderNo and the title key, each defaulting to empty when
            // absent. The screen title stays R.string.invoice unless type is exactly pdf and
            // navigatorTitle is present: {type: pdf, navigatorTitle: Receipt} shows Receipt, while
            // {type: img, navigatorTitle: Receipt} keeps the default.
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    String title = getString(R.string.invoice);
                    JSONObject object = new JSONObject(data);
                    String urlStr = object.has("url") ? object.getString("url") : "";
                    if (object.has("type") && "pdf".equals(object.getString("type")) && object.has("navigatorTitle")) {
                        title = object.getString("navigatorTitle");
                    }
                    String bt = object.has("title") ? object.getString("title") : "";
                    String or = object.has("orderNo") ? object.getString("orderNo") : "";
                    PdfActivity.startPdf(thisActivity,urlStr, title, or, bt);
                    function.onCallBack("goToInvoice");
                } catch (Exception e) {

                }
            }
        });

        // contactService: TST 服务联系客服
        bridgeWebView.registerHandler("contactService", new BridgeHandler() {
            // Picks the chat channel from mainCommercial. A value of 1 opens UdeskHelp chat with
            // the stored uid, keys, tokens and nickname. A value of 0 opens UdeskH5.startKefu, but
            // only when euid is non-empty. Any other value opens nothing, yet the page still gets
            // its reply.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String mainCommercial = object.has("mainCommercial") ? object.getString("mainCommercial") : "";
                    String orderTitle = object.has("orderTitle") ? object.getString("orderTitle") : "";
                    String euid = object.has("euid") ? object.getString("euid") : "";
                    if ("1".equals(mainCommercial)) {
                        UdeskHelp.getInstance().entryChat(thisActivity, getUid(), getUserKey(), getAccoutnToken(), getAccessJwt(), getNickName(), orderTitle);
                    } else if ("0".equals(mainCommercial) && !TextUtils.isEmpty(euid)) {
                        UdeskH5.startKefu(thisActivity, euid, getUid(), getNickName(), orderTitle);
                    }
                    function.onCallBack("contactService");
                    // Runs for every mainCommercial value, including those that open no chat,
                    // because it follows the reply unconditionally.
                    setTrajectory(9);
                } catch (Exception e) {
                }
            }
        });
        //支付
        //alipay：支付宝
        bridgeWebView.registerHandler("alipay", new BridgeHandler() {
            // Reads the required payload key; if it is missing, the JSONException ends the handler
            // and no payment starts. payV2 runs on a new thread, and its result map is handed to
            // mHandler as message 1, which turns it into success or fail on the main thread. The
            // page gets no direct reply here and learns the outcome through showPayResult.
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    LogUtils.i("alipay=","message from h5 --->"+data);
                    JSONObject object = new JSONObject(data);
                    final String orderInfo = object.getString("payload");
                    LogUtils.i("alipay=","payload------>"+orderInfo);
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(thisActivity);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            // Message 1 is the only case mHandler handles; any other value is
                            // ignored.
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    new Thread(payRunnable).start();
                } catch (Exception e) {
                }
            }
        });

        //unifyPay:统一支付
        bridgeWebView.registerHandler("unifyPay", new BridgeHandler() {
            // Sends the payload to UnifyPayPlugin with the fixed channel value 04. The listener
            // maps result code 0000 to success and every other code to fail; code 1003 also shows
            // R.string.uninstall_alipay. In every case showPayResult reports payOrderNo, so
            // getOrderCode should already have run.
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    LogUtils.i("unifyPay=","报文 --->"+data);
                    JSONObject object = new JSONObject(data);
                    final String orderInfo = object.getString("payload");
                    LogUtils.i("unifyPay=","payload------>"+orderInfo);
                    //银联
                    UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.getInstance(thisActivity);
                    UnifyPayRequest msg = new UnifyPayRequest();
                    msg.payChannel = "04";
                    msg.payData = orderInfo;
                    // The listener is set before sendPayRequest so it is already in place when the
                    // result arrives.
                    unifyPayPlugin.setListener(new UnifyPayListener() {
                        @Override
                        public void onResult(String resultCode, String resultInfo) {
                            try {
                                String payStatus = "fail";
                                if ("0000".equals(resultCode)){
                                    payStatus = "success";
                                }
                                else if("1003".equals(resultCode)){
                                    toastUtil(thisActivity,thisActivity.getString(R.string.uninstall_alipay));
                                }
                                showPayResult(payOrderNo,payStatus);
                                LogUtils.i("unifyPay=","resultCode:  "+resultCode+"-----resultInfo:  "+resultInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    unifyPayPlugin.sendPayRequest(msg);

                } catch (Exception e) {
                }
            }
        });

        //nativeCMB：招行支付
        bridgeWebView.registerHandler("CMBPay", new BridgeHandler() {
            // Starts the CMB flow through CallBackActivity, which receives payOrderNo at
            // construction. Its payResult callback passes its own orderCode and result string
            // straight to showPayResult.
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    LogUtils.i("nativeCMB","招行支付--->"+data);
                    JSONObject object = new JSONObject(data);
                    String orderInfo = object.getString("payload");
                    CallBackActivity cb = new CallBackActivity(thisActivity,payOrderNo, new CallBackResultListener() {
                        @Override
                        public void payResult(String orderCode, String result) {
                            showPayResult(orderCode,result);
                        }
                    });
                    cb.toPay(orderInfo);
                } catch (Exception e) {

                }
            }

        });

        //createNewWebView:新建窗口
        bridgeWebView.registerHandler("createNewWebView", new BridgeHandler() {
            // Opens a page in a new screen. A relative url is first resolved against the WebView's
            // current URL, so detail.html requested from a page at /shop/list.html becomes
            // /shop/detail.html on the same host; an absolute http or https url is kept as given.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("gotoWebview=","打开新的webview---->"+data);
                try {
                    JSONObject object = new JSONObject(data);
                    String weburl = object.getString("url");
                    if (!TextUtils.isEmpty(weburl)){
                        if (!weburl.startsWith("http")){
                            if (bridgeWebView!=null){
                                // Without a current page URL there is no base to resolve against,
                                // so the relative url is used as it is.
                                if (!TextUtils.isEmpty(bridgeWebView.getUrl())){
                                    URL url = new URL(new URL(bridgeWebView.getUrl()), weburl);
                                    weburl = url.toURI().toString();
                                }
                            }
                        }
                        // Adds rn=1 once. A url with a ? after its first character gets &rn=1
                        // unless rn=1 already appears in it; any other url gets ?rn=1. So
                        // list.html?p=2 becomes list.html?p=2&rn=1, and detail.html becomes
                        // detail.html?rn=1.
                        if (weburl.indexOf("?")>0){
                            if (!weburl.contains("rn=1")){
                                weburl += "&rn=1";
                            }
                        }
                        else {
                            weburl += "?rn=1";
                        }

                    }
                    // When BaseFragment.isSameHost(weburl, loadUrl) returns true, the target opens
                    // in a new PubWebViewActivity with the url in the params extra. Any other url
                    // goes to whatever app handles ACTION_VIEW.
                    if (BaseFragment.isSameHost(weburl, loadUrl)) {
                        Intent Intent = new Intent(thisActivity, PubWebViewActivity.class);
                        Intent.putExtra("params", weburl);
                        startActivity(Intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weburl)));
                    }
                    function.onCallBack("createNewWebView");
                } catch (Exception e) {

                }
            }

        });

//        goBack:返回上一页
        bridgeWebView.registerHandler("goBack", new BridgeHandler() {
            // Replies to the page first, then closes this screen.
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("返回");
                SearchDetailActivity.this.finish();
            }

        });

//        goToHome:跳转到首页
        bridgeWebView.registerHandler("goToHome", new BridgeHandler() {
            // Echoes the page's data back and switches to the home tab through goToRn. goToChat,
            // goToCommunity and goToMe do the same with the keys chat, smartSelect and me.
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("home");
            }

        });


        //goToChat:跳转到聊天
        bridgeWebView.registerHandler("goToChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("chat");
            }

        });



//        goToCommunity:跳转到社区
        bridgeWebView.registerHandler("goToCommunity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("smartSelect");
            }

        });



//        goToMe:跳转到我的
        bridgeWebView.registerHandler("goToMe", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("me");
            }

        });

//        goToNotice:跳转到通知
        bridgeWebView.registerHandler("goToNotice", new BridgeHandler() {
            // Only logs the data and echoes it back; no screen is opened.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("notice=","跳转通知-------->"+data);
                function.onCallBack(data);
            }

        });

//        goToWebview: 跳转到webview
        bridgeWebView.registerHandler("goToWebview", new BridgeHandler() {
            // Resolves a relative url against the current page the same way createNewWebView does,
            // but adds no rn parameter. A same-host target replaces the current page in this
            // WebView instead of opening a new screen, and other hosts go to ACTION_VIEW.
            @Override
            public void handler(String data, CallBackFunction function) {

                LogUtils.i("webview=","跳转webview-------->"+data);
                try {
                    JSONObject object = new JSONObject(data);
                    String weburl = object.getString("url");
                    if (!TextUtils.isEmpty(weburl)){
                        if (!weburl.startsWith("http")){
                            if (bridgeWebView!=null){
                                if (!TextUtils.isEmpty(bridgeWebView.getUrl())){
                                    URL url = new URL(new URL(bridgeWebView.getUrl()), weburl);
                                    weburl = url.toURI().toString();
                                }
                            }
                        }
                    }
                    if (BaseFragment.isSameHost(weburl, loadUrl)) {
                        bridgeWebView.loadUrl(weburl);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weburl)));
                    }
                    function.onCallBack("goToWebview");
                } catch (Exception e) {

                }
            }

        });

//        goToShare:分享链接
        bridgeWebView.registerHandler("goToShare", new BridgeHandler() {
            // Writes callfrom=h5 to storeHelper and sets MainApplication.WECHATTYPE to
            // shareWebpage before sharing. getString makes all five keys required: if any is
            // missing, the JSONException is printed and neither a share nor a reply happens. When
            // image is non-empty, the icon download in shareWebpage runs asynchronously, so the
            // reply reaches the page before the share request is sent.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=","分享链接-------->"+data);
                BaseActivity.storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareWebpage";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("title");
                    String description = jsonObject.getString("description");
                    String image = jsonObject.getString("image");
                    shareWebpage(type,url,title,description,image);
                    function.onCallBack("goToShare");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

//        goToSharePic:分享图片
        bridgeWebView.registerHandler("goToSharePic", new BridgeHandler() {
            // Shares only when both type and url are non-empty, but replies to the page either way
            // once the JSON parses.
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseActivity.storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=","分享图片---------->"+data);
                MainApplication.WECHATTYPE = "shareImg";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)){
                        sharePic(type,url);
                    }
                    function.onCallBack("goToSharePic");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

//        goToShareText:分享文字
        bridgeWebView.registerHandler("goToShareText", new BridgeHandler() {
            // Sets the share markers and echoes the data back; no share request is sent from this
            // handler.
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseActivity.storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=","分享文字---------->"+data);
                MainApplication.WECHATTYPE = "shareText";
                function.onCallBack(data);
            }

        });


//        goToShareVideo:分享视频
        bridgeWebView.registerHandler("goToShareVideo", new BridgeHandler() {
            // Requires the same five keys as goToShare. WxShareUtils.shareVideo runs only when
            // type and url are non-empty, while the page is replied to in both cases.
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseActivity.storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=","分享视频---------->"+data);
                MainApplication.WECHATTYPE = "shareVideo";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("title");
                    String description = jsonObject.getString("description");
                    String image = jsonObject.getString("image");
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)){
                        WxShareUtils.shareVideo(type,url,title,description,image);
                    }
                    function.onCallBack("goToShareVideo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

//        openMinProgram:app打开微信小程序
        bridgeWebView.registerHandler("openMinProgram", new BridgeHandler() {
            // Converts type 1 or 2 to the matching int; anything else, including a missing key,
            // becomes 0. userName is read with optString, so a missing key gives an empty string
            // and nothing is opened, though the page is still replied to.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("openMinProgram=","app打开微信小程序---------->"+data);
                try {
                    JSONObject object = new JSONObject(data);
                    String userName = object.optString("userName");
                    String path = object.has("path") ? object.optString("path") : "";
                    String type = object.has("type") ? object.optString("type") : "";
                    int the_type = 0;
                    if ("1".equals(type)){
                        the_type = 1;
                    }
                    else if("2".equals(type)){
                        the_type = 2;
                    }
                    if (!TextUtils.isEmpty(userName)){
                        WxShareUtils.openMinProgram(userName,path, the_type);
                    }
                    function.onCallBack("openMinProgram");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //        goToShareMiniProgramTST:分享小程序
        bridgeWebView.registerHandler("goToShareMiniProgramTST", new BridgeHandler() {
            // username and type are optional, while getString makes path, image and title
            // required. The title is passed to shareMiniProg in two argument positions. Unlike the
            // other share handlers, this one never calls function.onCallBack.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=","分享链接-------->"+data);
                BaseActivity.storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareMiniProgram";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String username = jsonObject.optString("username");
                    String path = jsonObject.getString("path");
                    String image = jsonObject.getString("image");
                    String title = jsonObject.getString("title");
                    String type = jsonObject.optString("type");
                    int the_type = 0;
                    if ("1".equals(type)){
                        the_type = 1;
                    }
                    else if("2".equals(type)){
                        the_type = 2;
                    }
                    if (!TextUtils.isEmpty(username)){
                        WxShareUtils.shareMiniProg(path, username, image, title, title,the_type);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        //        downloadImg:保存图片
        bridgeWebView.registerHandler("downloadImg", new BridgeHandler() {
            // Runs downImg on a new thread because it does network and file work, which Android
            // forbids on the main thread. The reply is sent as soon as the thread starts, before
            // the download finishes.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=","下载图片---------->"+data);
                try {
                    JSONObject object = new JSONObject(data);
                    final String urlImg = object.getString("url");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downImg(urlImg);
                        }
                    }).start();
                    function.onCallBack("downloadImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });


//        videoRecord:视频拍摄
        bridgeWebView.registerHandler("videoRecord", new BridgeHandler() {
            // Replies first, then launches the camera through MainApplication.activity rather than
            // this activity.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("uploadVideo=","上传视频-------->"+data);
                function.onCallBack(data);
                CameraActivity.lanuchForPhoto(MainApplication.activity);
            }

        });

//        videoDownload:视频下载写入相册
        bridgeWebView.registerHandler("videoDownload", new BridgeHandler() {
            // Replies 1 before parsing, so the page receives 1 even when videoUrl is missing or
            // empty. An empty url only shows a failure toast. Otherwise a progress dialog opens
            // and videoDownload runs on a new thread, which closes the dialog on each of its exit
            // paths.
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String,String> params = new HashMap<String, String>();
                function.onCallBack("1");
                try {
                    JSONObject object = new JSONObject(data);
                    LogUtils.i("download=","url--->"+data.toString());

                    final String urlDown = object.getString("videoUrl");
                    
                    if (TextUtils.isEmpty(urlDown)){
                        toastUtil(thisActivity,"下载失败!");
                    }
                    else {
                        showProgress(thisActivity,"视频下载中");
                        LogUtils.i("download=","视频下载中。。。。"+urlDown);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                videoDownload(urlDown);
                            }
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        //获得订单号
        bridgeWebView.registerHandler("getOrderCode", new BridgeHandler() {
            // Stores orderCode into payOrderNo when present; a call without that key leaves the
            // previous value in place.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.has("orderCode")){
                        LogUtils.i("newPayResult=","orderCode:  "+object.getString("orderCode"));
                        payOrderNo = object.getString("orderCode");
                    }
                    function.onCallBack("getOrderCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

//        goToCoinScreen:跳转到塔塔金
        bridgeWebView.registerHandler("goToCoinScreen", new BridgeHandler() {
            // Opens MyCoinActivity; the page's data is only logged.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("goToCoinScreen=","跳转到金币---------->"+data);
                    Intent intent = new Intent(thisActivity, MyCoinActivity.class);
                    startActivity(intent);
                    function.onCallBack("goToCoinScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

//        goToLogin:跳转到登录
        bridgeWebView.registerHandler("goToLogin", new BridgeHandler() {
            // Opens LoginActivity if any of uid, accessJwt, userKey or accountToken is empty in
            // storeHelper, and records this class in MainApplication.sourceActivityToLoginClazz
            // before doing so. If all four are present, the current credentials are pushed to the
            // page at once through callH5LoginResult.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String uid = storeHelper.getString("uid");
                    String accessJwt = storeHelper.getString("accessJwt");
                    String userKey = storeHelper.getString("userKey");
                    String accountToken = storeHelper.getString("accountToken");
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessJwt) || TextUtils.isEmpty(userKey) || TextUtils.isEmpty(accountToken)){
                        MainApplication.sourceActivityToLoginClazz = SearchDetailActivity.class;
                        startActivity(new Intent(thisActivity, LoginActivity.class));
                    }
                    else {
                        callH5LoginResult();
                    }
                    function.onCallBack("goToLogin");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });




//        goToSearchScreen:跳转到搜索
        bridgeWebView.registerHandler("goToSearchScreen", new BridgeHandler() {
            // Opens SearchActivity with no extras; the page's data is only logged.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToSearchScreen=","跳转到搜索---------->"+data);
                try {
                    startActivity(new Intent(thisActivity, SearchActivity.class));
                    function.onCallBack("goToSearchScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Records this class in MainApplication.sourceActivityToLoginClazz, the same field
        // goToLogin sets, before HhPayAct.startPay. No code in this handler calls showPayResult.
        bridgeWebView.registerHandler("hhwebPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String payload = object.getString("payload");
                    LogUtils.i("hhwebPay=","payload------>"+payload);
                    MainApplication.sourceActivityToLoginClazz = SearchDetailActivity.class;
                    HhPayAct.startPay(thisActivity, payload);
                    function.onCallBack("hhwebPay");
                } catch (Exception e) {
                    Log.e(TAG, "hhPay handler: "+e.getMessage());
                }
            }
        });

//        goToVideoEdit:视频合并编辑页
        bridgeWebView.registerHandler("goToVideoEdit", new BridgeHandler() {
            // Every key is optional and defaults to an empty string, except isVertical, which
            // defaults to 1. The player therefore starts in vertical mode unless the page sends
            // another value such as 0.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToVideoEdit=","视频合并-------->"+data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.has("url") ? jsonObject.getString("url") : "";
                    String count = jsonObject.has("count") ? jsonObject.getString("count") : "";
                    String date = jsonObject.has("date") ? jsonObject.getString("date") : "";
                    String title = jsonObject.has("title") ? jsonObject.getString("title") : "";
                    String isVertical = jsonObject.has("isVertical") ? jsonObject.getString("isVertical") : "1";
                    VideoPlayApiActivity.startActivity(thisActivity,"1".equals(isVertical),url,count,date,title);
                    function.onCallBack("goToVideoEdit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


//        goToTaoBuTingLive:淘不停直播间
        bridgeWebView.registerHandler("goToTaoBuTingLive", new BridgeHandler() {
            // Opens LoginActivity only when no uid is stored, recording SearchActivity as the
            // source class; a logged-in user just gets the reply.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToTaoBuTingLive=","---------->"+data);
                try {
                    if (TextUtils.isEmpty(getUid())){
                        MainApplication.sourceActivityToLoginClazz = SearchActivity.class;
                        startActivity(new Intent(thisActivity, LoginActivity.class));
                    }
                    function.onCallBack("goToTaoBuTingLive");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

//        goToTaoBuTingLiveFromActivity:淘不停直播间
        bridgeWebView.registerHandler("goToTaoBuTingLiveFromActivity", new BridgeHandler() {
            // Shares the login check of goToTaoBuTingLive, and like it replies to the page whether
            // or not login was opened.
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToTaoBuTingLiveFromActivity=","---------->"+data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = "";
                    if (jsonObject.has("type")){
                        type = jsonObject.optString("type");
                    }
                    if (TextUtils.isEmpty(getUid())){
                        MainApplication.sourceActivityToLoginClazz = SearchActivity.class;
                        startActivity(new Intent(thisActivity, LoginActivity.class));
                    }
                    function.onCallBack("goToTaoBuTingLiveFromActivity");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Runs on a worker thread and saves the video at url to the path chosen by
     * FileUtils.getDownloadVideoFile. Each outcome (saved, already present or failed) hides the
     * progress dialog and toasts two seconds later on the main thread, and the finally block asks
     * the media scanner to index the path.
     */
    public void videoDownload(final String url){
        LogUtils.i("download=","url--->"+url);
        final String path = FileUtils.getDownloadVideoFile(thisActivity, url);
        final File file = new File(path);
        try {
            URL imgURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)
                    imgURL.openConnection();
            // A 3000 ms connect timeout applies, and any status other than 200 is thrown to the
            // outer catch, which shows the failure toast. The request is made even when the file
            // already exists.
            connection.setConnectTimeout(3000);
            if (connection.getResponseCode() != 200) {
                throw new Exception();
            }
            // A file already at the target path counts as downloaded; it is neither compared nor
            // replaced.
            if (!file.exists()){
                // The file is created before copying so the catch can delete a partly written
                // file. That keeps a later call from taking the fragment for a finished download.
                file.createNewFile();
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(file);
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer))!=-1){
                        outputStream.write(buffer,0,len);
                    }
                } catch (Exception ex) {
                    // Deletes the partial file and closes whichever streams were opened, then
                    // rethrows so the outer catch shows the failure toast.
                    file.delete();
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                    throw ex;
                }
                LogUtils.i("download=","downloadSuccess-->" + path);
                // runOnUiThread is required because this method runs off the main thread. The
                // Handler created there posts the dialog dismissal and toast 2000 ms later.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler downHandler = new Handler();
                        downHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress(thisActivity);
                                toastUtil(thisActivity,"下载完成!视频存储至"+path);
                            }
                        },2000);
                    }
                });
                
                // On the success path the streams are closed here; the failure path closes them in
                // the catch.
                inputStream.close();
                outputStream.close();
            }

            else {
                LogUtils.i("download=","downloadFail-->" + "视频已存在");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler downHandler = new Handler();
                        downHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress(thisActivity);
                                toastUtil(thisActivity,"视频已下载!存储在"+path);
                            }
                        },2000);

                    }
                });
            }
        } catch (Exception e) {
            LogUtils.i("download=", "下载失败---->" + e.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler downHandler = new Handler();
                    downHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(thisActivity);
                            toastUtil(thisActivity,"下载失败!");
                        }
                    },2000);
                }
            });
        } finally {
            LogUtils.i("download=","发送到系统视频里");
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
            sendBroadcast(scannerIntent);
        }
    }

    /**
     * Builds a JSON object with payOrderNo and result through Gson and calls the page's payResult
     * handler, ignoring the page's reply. result is success or fail for Alipay and UnifyPay, the
     * listener's string for CMB, and TPayResult.errCode for that event.
     */
    public void showPayResult(String orderCode,String payStatus){
        LogUtils.i("newPayResult=","showPayResult:  "+orderCode);
        Map<String, String> maphdp = new HashMap<String, String>();
        maphdp.put("payOrderNo",orderCode);
        maphdp.put("result",payStatus);
        final String mapJson = new Gson().toJson(maphdp);
        bridgeWebView.callHandler("payResult", mapJson, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }
    /**
     * Downloads the image at url on a worker thread, then saves it to the gallery folder and
     * shares it through WXsharePic on the thread that called this method.
     */
    public void sharePic(final String type, final String url){
        LogUtils.i("share=","shareImg: "+url);
        // Handler() binds to the Looper of the thread calling sharePic, so decoding happens on the
        // worker while saving and sharing run back on the caller's thread.
        Handler handlerSharePic = new Handler(){
            @Override
            public void handleMessage(Message msgshare) {
                super.handleMessage(msgshare);
                Bitmap bitmap = (Bitmap) msgshare.obj;
                // BitmapFactory returns null for data it cannot decode, and in that case the share
                // is dropped.
                if (bitmap == null) return;
                // Saving first lets WXsharePic pass a file path. If saving fails, the path is null
                // and WXsharePic falls back to the in-memory bitmap.
                String s = saveImageToGallery(bitmap);
                LogUtils.i("share=","shareImgPath: "+s);
                WXsharePic(type,bitmap,s);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                URL imgURL = null;
                try {
                    imgURL = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed url ends the worker without posting a message, so nothing is
                    // shared; an IOException below has the same effect.
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection)imgURL.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap b = BitmapFactory.decodeStream(is);
                    is.close();
                    Message msgshare = new Message();
                    msgshare.obj = b;
                    handlerSharePic.sendMessage(msgshare);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**保存图片到到相册*/
    public String saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        String imgFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shareImg";
        // The image is saved under a shareImg folder at the external storage root; mkdir creates
        // only that last folder level.
        File appDir = new File(imgFolderPath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is the current time in milliseconds plus .jpg, so two shares overwrite
        // each other only if they land in the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The image is written as JPEG at quality 60.
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning null tells WXsharePic to share the bitmap itself.
            return null;
        }
        return imgFolderPath+"/"+fileName;

    }

    /**分享图片*/
    public void WXsharePic(String type, Bitmap bitmap, String p){
        // A blank path (null, empty or whitespace) puts the bitmap itself into WXImageObject;
        // otherwise only the file path is set.
        WXImageObject isbitmap;
        if (StringUtil.isBlank(p)) {
            isbitmap = new WXImageObject(bitmap);
        } else {
            isbitmap = new WXImageObject();
            isbitmap.setImagePath(p); //p为图片路径
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = isbitmap;
        // Makes a 90x90 thumbnail and recycles the source bitmap right after scaling.
        // bmpToByteArray recycles the thumbnail after encoding, so neither bitmap may be used once
        // this method returns.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
        bitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
        SendMessageToWX.Req sendreq = new SendMessageToWX.Req();
        sendreq.transaction = buildTransaction("img");
        sendreq.message = msg;
        // The type wechat sends to a chat session; any other value, including empty, posts to the
        // timeline.
        if ("wechat".equals(type)) {
            // 发送给朋友
            sendreq.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            // 发送朋友圈
            sendreq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The request goes through the shared MainApplication.iwxapi instance.
        MainApplication.iwxapi.sendReq(sendreq);
    }

    /**分享h5*/
    public void shareWebpage(final String type, final String url, final String title, final String des, final String icon) {
        // Shares a web page, adding a thumbnail downloaded from icon when one is given. An empty
        // icon shares at once on the calling thread with no thumbnail.
        Log.i("share=","分享链接区分-------->"+type+",  "+url+",  "+title+",  "+des+",  "+icon+",  ");
        if (TextUtils.isEmpty(icon)){
            shareWebpagePub(type,url,title,des,null);
        }
        else {
            // Every failure path in the worker below still sends a Message, with a null obj, so
            // the page is shared without a thumbnail rather than not at all.
            Handler handlerShareWeb = new Handler(){
                @Override
                public void handleMessage(Message msgshare) {
                    super.handleMessage(msgshare);
                    Bitmap bitmap = (Bitmap) msgshare.obj;
                    shareWebpagePub(type,url,title,des,bitmap);
                }
            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    URL imgURL = null;
                    try {
                        imgURL = new URL(icon);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        handlerShareWeb.sendMessage(new Message());
                        return;
                    }
                    try {
                        HttpURLConnection conn = (HttpURLConnection)imgURL.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        Bitmap b = BitmapFactory.decodeStream(is);
                        is.close();
                        Message msgshare = new Message();
                        msgshare.obj = b;
                        handlerShareWeb.sendMessage(msgshare);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handlerShareWeb.sendMessage(new Message());
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the webpage share request. The bitmap may be null, and in that case the message
     * carries no thumbnail.
     */
    public void shareWebpagePub(String type, String url, String title, String des, Bitmap bitmap) {
        Log.i("share=","分享链接区分icon-------->"+type+",  "+url+",  "+title+",  "+des+",  "+bitmap+",  ");
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        // An empty title is replaced by the fixed default title, so the shared card always shows a
        // title.
        if (TextUtils.isEmpty(title)){
            message.title = "标题";
        }
        else {
            message.title = title;
        }
        message.description = des;
        if(bitmap == null) {
            message.thumbData = null;
        }
        else {
            try{
                // Makes a 120x120 thumbnail. Any error while scaling or encoding drops only the
                // thumbnail, not the share.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                bitmap.recycle();
                message.thumbData = bmpToByteArray(thumbBmp, true);
            }
            catch(Exception e) {
                message.thumbData = null;
            }
        }
        SendMessageToWX.Req sendreq = new SendMessageToWX.Req();
        sendreq.transaction = buildTransaction("webpage");
        sendreq.message = message;
        // The type wechat sends to a chat session; any other value posts to the timeline.
        if ("wechat".equals(type)) {
            // 发送给朋友
            sendreq.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            // 发送朋友圈
            sendreq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        MainApplication.iwxapi.sendReq(sendreq);
    }

    /**
     * Runs on the worker thread started by the downloadImg handler, then shows the saved path in a
     * toast on the main thread.
     */
    public void downImg(String url){
        LogUtils.i("downloadImg=","要下载的图片----->"+url);
        Bitmap bitmap = GetImageInputStream(url);
        // ECLAIR_MR1 is API 7, so on API 8 and later the TSTImg folder goes under the public
        // Pictures directory, and under DCIM otherwise.
        final String rootPath = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1 ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/TSTImg/"
                :
                Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + "/TSTImg/";
        // The toast shows the returned path whether or not the write succeeded, because SavaImage
        // returns path in every case.
        final String result =  SavaImage(bitmap, rootPath,url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastUtil(thisActivity,"图片下载到: "+result);
            }
        });
    }

    /**
     * Fetches and decodes the image with a 6000 ms connect timeout and HTTP caching off. Any
     * exception, including a malformed URL, leaves the result null, and so does data BitmapFactory
     * cannot decode.
     */
    public Bitmap GetImageInputStream(String imageurl){
        URL url;
        HttpURLConnection connection=null;
        Bitmap bitmap=null;
        try {
            url = new URL(imageurl);
            connection=(HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream=connection.getInputStream();
            bitmap= BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * The target is parentPath plus the last url segment from suffixUrl, so a url ending in
     * /a/b/pic.png saved under Pictures/TSTImg/ gives Pictures/TSTImg/pic.png. The bytes are read
     * from url and copied unchanged.
     */
    public String SavaImage(Bitmap bmp,String parentPath,String url) {
        String path = parentPath+suffixUrl(url);
        File file = new File(path);

        try {
            // mkdir creates only the last folder level, TSTImg; its parent directory must already
            // exist.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            // An existing file with the same name is kept and not downloaded again.
            if (!file.exists()){
                file.createNewFile();
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    URL imgURL = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection)
                            imgURL.openConnection();
                    connection.setConnectTimeout(3000);
                    // Any status other than 200 is thrown, and the catch below deletes the empty
                    // file it had just created.
                    if (connection.getResponseCode() != 200) {
                        throw new Exception();
                    }
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (Exception ex) {
                    // Deletes the partial file and closes whichever streams were opened, then
                    // rethrows to the outer catch, which only logs.
                    file.delete();
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                    throw ex;
                }
                outputStream.close();
                inputStream.close();
                LogUtils.i("downloadImg", "success");
            }
        } catch (Exception e) {
            LogUtils.i( "downloadImg=","error---->"+e.toString());
        }
        finally {
            Log.i("downloadImg=","发送广播到到系统相册");
            // The scan broadcast is sent in every case, so a kept or failed path is also passed to
            // the scanner.
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
            sendBroadcast(scannerIntent);
        }

        // Returns path even when the download failed or was skipped.
        return path;
    }

    /**
     * 生成bitmap的字节数组
     *
     * @param bmp 图片对象
     * @param needRecycle 是否需要回收
     * @return 生成bitmap的字节数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Encodes the bitmap into an in-memory byte array and optionally recycles it; WXsharePic
        // and shareWebpagePub use it to build their thumbData.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        // Recycling is done only after compress has written the bytes into the stream, so the
        // returned array is unaffected.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the request's transaction id: the type followed by the current time in milliseconds,
     * as in img plus the millisecond count, or the count alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 获取资源文件名
     */
    public static String suffixUrl(String url) {
        // Takes the text after the last slash, so a/b/c.jpg yields c.jpg, and a query string stays
        // attached, so a/b/c.jpg?v=2 yields c.jpg?v=2. A null or empty url yields default.mp4.
        if (!TextUtils.isEmpty(url)) {
            String[] prefix = url.split("/");
            LogUtils.i("download=","fileName--->"+prefix[prefix.length-1]);
            return prefix[prefix.length-1];
        }
        return "default.mp4";

    }

//    跳转react-native
    public void goToRn(String to_where){
        // Writes the requested tab key to storeHelper under checkBtn, then starts MainActivity.
        // The handlers use the keys home, chat, smartSelect and me.
        Log.i("weburl=","h5传过来的参数----"+"->"+to_where);

        storeHelper.setString("checkBtn", to_where);
        startActivity(new Intent(this, MainActivity.class));
    }
    public int getPosition(String str, int ciShu) {
        char[] chars = str.toCharArray();
        int index = 1;
        int cishu = 0;
        for (int i=0; i<chars.length; i++) {
            if (chars[i] == '/') {
                cishu += 1;
            }
            if (cishu == ciShu) {
                index = i + 1;
                return index;
            }
        }
        return index;
    }
    /**
     * Builds the search page URL from the productSearch base, with the stored login values,
     * version data and the URI-encoded search key as query parameters. The uid and userKey values
     * are each sent twice, the second time as appid and uuid.
     */
    public String completeUrl(String searchKey){
        String uid = getUid();
        String userKey = getUserKey();
        // A non-empty stored productSearch value overrides the built-in UrlUtils.productSearch.
        String url = TextUtils.isEmpty(storeHelper.getString("productSearch")) ? UrlUtils.productSearch : storeHelper.getString("productSearch");
        // A ? after the first character means the base already has a query, so parameters join
        // with &; otherwise they start a new query with ?. A base of list?a=1 becomes
        // list?a=1&uid=..., and a base of list becomes list?uid=....
        if(url.indexOf("?")>0){
            url += "&uid=" + uid + "&userKey="+userKey+"&accountToken="+getAccoutnToken()+"&isabroad="+getIsabroad()+"&appVersion="+getVersionCode()+"&versionString="+getVersionName()+
                    "&uuid="+userKey+"&appid="+uid+"&isNative=1&accessJwt="+getAccessJwt()+"&name="+Uri.encode(searchKey);
        }else{
            url += "?uid=" + uid + "&userKey="+userKey+"&accountToken="+getAccoutnToken()+"&isabroad="+getIsabroad()+"&appVersion="+getVersionCode()+"&versionString="+getVersionName()+
                    "&uuid="+userKey+"&appid="+uid+"&isNative=1&accessJwt="+getAccessJwt()+"&name="+Uri.encode(searchKey);
        }
        // platforms is added only for a non-empty platform extra, and it is appended without
        // encoding.
        if (!TextUtils.isEmpty(platform)){
            url+="&platforms="+platform;
        }
        // only the part before the query is logged, the query carries the login tokens
        LogUtils.i("searchWebview=", "url----->"+url.substring(0, url.indexOf("?")));
        return url;
    }

    //银联支付回调
    @Subscribe
    public void onEventMainThread(TPayResult result){
        // Passes errCode straight through as the result string, unlike the Alipay and UnifyPay
        // paths, which send success or fail.
        if (result!=null){
            
            showPayResult(payOrderNo,result.errCode);
        }
    }



    /**
     * Receives the Alipay result map posted by the alipay handler's worker thread. It shows a
     * toast for the outcome and reports success or fail through showPayResult.
     */
    public Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Stays fail for every status except 9000.
                    String payStatus = "fail";
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务器端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.i("alipay=","resultInfo---->"+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        toastUtil(thisActivity,getString(R.string.pay_success));
                        payStatus = "success";
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // For 8000 only the pending toast changes; the page still receives
                            // fail.
                            toastUtil(thisActivity,getString(R.string.pay_loading));
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            toastUtil(thisActivity,getString(R.string.pay_fail));
                        }
                    }

                    // Reports payOrderNo as stored by getOrderCode, not an order number taken from
                    // the Alipay result.
                    showPayResult(payOrderNo,payStatus);
                    break;
                }
                default:
                    break;
            }
        };
    };


    /**
     * Each CallH5 event posted to EventBus pushes the current stored credentials to the page.
     */
    @Subscribe
    public void onEventMainThread(CallH5 callH5){
        callH5LoginResult();
    }

    /**
     * Sends uid, token, userkey and accessJwt to the page's userStatusOnChange handler. token
     * holds the stored accountToken, and userkey uses a lowercase k, unlike the storeHelper key.
     * An exception is logged and nothing is sent.
     */
    public void callH5LoginResult(){
        LogUtils.i("callH5LoginResult=", "callH5LoginResult:  ");
        try {
            Map<String, String> maphdp = new HashMap<String, String>();
            maphdp.put("uid",storeHelper.getString("uid"));
            maphdp.put("token",storeHelper.getString("accountToken"));
            maphdp.put("userkey",storeHelper.getString("userKey"));
            maphdp.put("accessJwt",storeHelper.getString("accessJwt"));
            final String mapJson = new Gson().toJson(maphdp);
            bridgeWebView.callHandler("userStatusOnChange", mapJson, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } catch (Exception e) {
            LogUtils.i("callH5LoginResult=", "callH5LoginResult:  fail "+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Unregisters from EventBus to undo the registration made in onCreate, so this activity
     * receives no further events once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Back closes this screen. Each search-related tap opens SearchActivity with the platform and
     * showPlatform extras, fades between the screens and finishes this one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.show_layout:
            // Both header areas start a new search, so the search key is passed as empty.
            case R.id.search_x_layout:
                    Intent intent = new Intent(thisActivity, SearchActivity.class);
                    intent.putExtra("searchKey","");
                    intent.putExtra("platform", platform);
                    intent.putExtra("showPlatform", showPlatform);
                    startActivity(intent);
                    thisActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                break;
            // The blank area reopens the search with the current key, so the user can edit it.
            case R.id.view_null:
                Intent intent2 = new Intent(thisActivity, SearchActivity.class);
                LogUtils.i("search=", "searchKey0: "+searchKey);
                intent2.putExtra("searchKey",searchKey);
                intent2.putExtra("platform", platform);
                intent2.putExtra("showPlatform", showPlatform);
                startActivity(intent2);
                thisActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
                break;
            default:
                break;
        }
    }
}
