/*
 * Hosts an H5 page in a JavaScript-bridge WebView and exposes native features to it. onCreate
 * reads the url, type and isPull extras. checkUrl appends stored login credentials to the url for
 * non-community pages, and initView configures the WebView, registers the bridge handlers and
 * loads the page. Handlers that the page calls by name drive Alipay and CMB payments, WeChat
 * sharing of links and images, image downloads, navigation and login status. Downloads and the
 * Alipay call run on background threads and pass results back through Handlers, and login changes
 * arrive as EventBus CallH5 events that callH5LoginResult pushes to the page.
 */
package com.jalronex.tinsecret.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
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
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.camera.CameraActivity;
import com.jalronex.tinsecret.chat.DialogUtils;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;
import com.jalronex.tinsecret.payFor.PayResult;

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

/**
 * Activity that owns the bridge WebView and listens for pull-to-refresh; its onClick body is
 * empty.
 */
public class MallWebviewActivity extends BaseActivity implements View.OnClickListener  ,  SwipeRefreshLayout.OnRefreshListener{

    /**
     * Page address from the "url" extra. For non-community pages checkUrl rewrites it to carry the
     * stored credentials, and goToWebview compares its targets against this rewritten value.
     */
    private String url = "";
    /**
     * Only the string "1" enables pull-to-refresh, and only when type is "community"; any other
     * value, including a missing extra (null), leaves it disabled.
     */
    private String isPull = "1";
    private SwipeRefreshLayout swipe_refresh;
    private WebSettings webSettings;
    /**
     * Static so that the static uploadVideo can reach it; it holds the WebView assigned by the
     * most recent initView call across all instances of this activity.
     */
    private static BridgeWebView bridgeWebView;
    /**
     * Pending callback from the Lollipop-and-later file chooser; onActivityResult delivers one
     * value to it and then clears it.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private TextView sendToH5,showText;
    /**
     * Filled by checkUrl from StoreHelper; each keeps its empty default when the stored value is
     * empty, so the appended query then carries an empty value such as "uid=&".
     */
    private String uid="";
    private String type="";
    private String userKey="";
    private String accountToken="";
    private String isabroad="";
    /**
     * Request code for the chooser started by onShowFileChooser, distinct from
     * FILECHOOSER_RESULTCODE so onActivityResult can tell the two chooser flows apart.
     */
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * Single-Uri callback used by the openFileChooser overloads on older WebViews; it is answered
     * in onActivityResult under FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 2;

    private String alipayFrom = "";
    private StoreHelper storeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        // Registration is paired with the unregister in onDestroy, so onEventMainThread receives
        // CallH5 events while the activity is alive.
        EventBus.getDefault().register(this);
        // Created before checkUrl, which reads the credentials from it.
        storeHelper = new StoreHelper( this);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        // Missing extras leave type and isPull null, and they then fail the equals checks in
        // initView and checkUrl.
        isPull = intent.getStringExtra("isPull");
        // checkUrl must run before initView, because initView loads whatever url holds at that
        // moment; in the reverse order the page would load without the appended credentials.
        checkUrl();
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        url = "";
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets up refresh, WebView settings and bridge handlers, then loads url. The handlers are
     * registered before loadUrl so that they exist when the page's scripts start calling them.
     */
    public void initView(){
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.red0, R.color.green0, R.color.blue0);

        // For example, type "community" with isPull "1" enables the swipe gesture, while type
        // "community" with isPull "0" or any other type disables it, so onRefresh can fire only in
        // the first case.
        if ("community".equals(type)){
            if ("1".equals(isPull)){
                swipe_refresh.setEnabled(true);
            }else {
                swipe_refresh.setEnabled(false);
            }

        }else {
            swipe_refresh.setEnabled(false);
        }

        bridgeWebView = (BridgeWebView) findViewById(R.id.bridgeWebView);
        webSettings = bridgeWebView.getSettings();

        // Lets page media start without a tap. JavaScript is enabled because the bridge depends on
        // it.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //让Webview能够执行javascript
        webSettings.setJavaScriptEnabled(true);
        //让JavaScript可以自动打开windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);//解决图片不显示
        webSettings.setUseWideViewPort(true);//设置webview推荐使用的窗口
        webSettings.setSupportZoom(true);//设置webview是否支持变焦


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources such as images;
            // the setter exists only from Lollipop, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//解决图片不显示
        }

        webSettings.setAppCacheEnabled(true);
        /**
        设置是否启用地理定位
         */
        webSettings.setGeolocationEnabled(true);
        // DOM storage lets page scripts use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//解决图片不显示
        }

        registerHandler();

        // An empty or null url skips loading and leaves a blank WebView, though the bridge
        // handlers are still registered.
        if (!TextUtils.isEmpty(url)) {
            bridgeWebView.loadUrl(url);
        }

        bridgeWebView.setDrawingCacheEnabled(true);
        bridgeWebView.buildDrawingCache();
        bridgeWebView.buildLayer();

        // There are two chooser paths. Lollipop and later call onShowFileChooser with a Uri-array
        // callback, while older WebViews call one of the openFileChooser overloads with a
        // single-Uri callback. Each path starts a chooser for result and leaves the callback to be
        // answered in onActivityResult.
        bridgeWebView.setWebChromeClient(new WebChromeClient() {

            protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                // Each overload limits the picker to images and overwrites any earlier
                // mUploadMessage without answering it.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MallWebviewActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MallWebviewActivity.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), MallWebviewActivity.FILECHOOSER_RESULTCODE );
            }

            @Override
            public boolean onShowFileChooser( WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A callback still waiting from an earlier chooser is answered with null first,
                // which cancels that request before it is replaced.
                if(uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // createIntent builds the picker intent from the page's file input, such as its
                // accepted MIME types.
                Intent intent = fileChooserParams.createIntent();
                try {
                    MallWebviewActivity.this.startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent( Intent.ACTION_GET_CONTENT );
                i.addCategory( Intent.CATEGORY_OPENABLE );
                i.setType("image/*");
                MallWebviewActivity.this.startActivityForResult(Intent.createChooser(i,"File Browser"), FILECHOOSER_RESULTCODE);
            }


            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The prompt is delegated to DialogUtils.askLocation with the requesting origin
                // and the WebView callback, and then the default handling runs.
                DialogUtils.askLocation(MallWebviewActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routing follows the OS version, matching the chooser path that was used. On Lollipop and
        // later only REQUEST_SELECT_FILE is handled. Below Lollipop, FILECHOOSER_RESULTCODE is
        // handled and any other request code shows the failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult turns the result code and intent into a Uri array, which is null
                // when the pick was cancelled; clearing the field afterwards means the callback is
                // answered only once.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or a missing intent gives null, which tells the page that no file
            // was chosen.
            Uri result = data == null || resultCode != MainActivity.RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Loads the stored credentials and, for any type other than "community", appends them to url
     * as query parameters; url must be non-null in that case, since indexOf is called on it.
     */
    public void checkUrl() {

        Log.i("weburl", "rn传过来的的链接------->" + url);

        if (!TextUtils.isEmpty(storeHelper.getString("uid"))) {
            uid = storeHelper.getString("uid");
        }

        if (!TextUtils.isEmpty(storeHelper.getString("userKey"))) {
            userKey = storeHelper.getString("userKey");
        }

        if (!TextUtils.isEmpty(storeHelper.getString("accountToken"))) {
            accountToken = storeHelper.getString("accountToken");
        }

        if (!TextUtils.isEmpty(storeHelper.getString("isabroad"))) {
            isabroad = storeHelper.getString("isabroad");
        }

        if (!"community".equals(type)){

            if (url.indexOf("?") > 0){
                // 表示存在
                url += "&uid=" + uid + "&userKey=" + userKey + "&accountToken=" + accountToken + "&isabroad=" + isabroad+ "&appVersion=" + getVersionCode()+ "&uuid=" + userKey+ "&appid=" + uid+ "&isNative=" + 1;
            }else {
                // 表示不存在
                url += "?uid=" + uid + "&userKey=" + userKey + "&accountToken=" + accountToken + "&isabroad=" + isabroad+ "&appVersion=" + getVersionCode()+ "&uuid=" + userKey+ "&appid=" + uid+ "&isNative=" + 1;
            }

        }

        // 组装后的链接带有登录凭证，不写入日志
        Log.i("weburl", "组装后的链接------->");
    }

    /**
     * Registers bridge handlers by name. Each runs when page JavaScript calls that name, and it
     * receives the page's data string and a CallBackFunction that sends a reply back to the page.
     */
    public void registerHandler(){
        /**
         * 支付宝支付
         */
        bridgeWebView.registerHandler("alipay", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction functionAlipay) {
                try {
                    Log.i("nativeAlipay","h5传来的信息--->" + data);
                    // The page sends JSON whose "payload" holds the order string; a missing key or
                    // malformed JSON throws and ends in the failure toast.
                    JSONObject objectAlipay = new JSONObject(data);
                    final String orderInfo = objectAlipay.getString("payload");
                    Log.i("nativeAlipay","alipaySign111------>" + orderInfo);


                    // payV2 blocks until the Alipay flow finishes, so it runs on a new thread. Its
                    // result map goes to mHandler with what = 1 and is handled on the main thread.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // PayTask is built with MainApplication.activity rather than with this
                            // activity.
                            PayTask alipay = new PayTask(MainApplication.activity);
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
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MallWebviewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         *  招行支付
         */
        bridgeWebView.registerHandler("CMBPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    Log.i("nativeCMB","招行支付--->" + data);
                    // The "payload" string is handed to CallBackActivity.toPay, which is
                    // constructed with MainActivity.homeInstance; parse errors or any exception
                    // end in the failure toast.
                    JSONObject objectAlipay = new JSONObject(data);
                    final String cmbPay = objectAlipay.getString("payload");
                    new CallBackActivity(MainActivity.homeInstance).toPay(cmbPay);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MallWebviewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * 返回按钮
         */
        bridgeWebView.registerHandler("goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The reply is sent before finish, so the page receives it before the activity
                // closes.
                function.onCallBack("返回");
                finish();
            }
        });

        // goToRn only logs the page name and finishes, so goToHome, goToChat, goToCommunity and
        // goToMe all echo the data back and then close this activity.
        bridgeWebView.registerHandler("goToHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("home");
            }
        });

        bridgeWebView.registerHandler("goToChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("chat");
            }
        });

        bridgeWebView.registerHandler("goToCommunity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("community");
            }
        });

        bridgeWebView.registerHandler("goToMe", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("me");
            }
        });

        bridgeWebView.registerHandler("goToNotice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only logs and echoes the data; no native navigation happens.
                Log.i("share", "跳转通知-------->" + data);
                function.onCallBack(data);
            }
        });

        /**
         * 跳转链接
         */
        bridgeWebView.registerHandler("goToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("share", "跳转webview-------->" + data);
                String url;

                try {
                    // Expects JSON with a "url" key. Targets that BaseFragment.isSameHost reports
                    // as sharing the current page's host load in this WebView, and others open
                    // through an ACTION_VIEW intent. Parse failures and a missing handler activity
                    // are caught and ignored, and the page gets no reply in any case.
                    JSONObject json = new JSONObject(data);
                    url = json.getString("url");
                    if (BaseFragment.isSameHost(url, MallWebviewActivity.this.url)) {
                        bridgeWebView.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }

                } catch (Exception e) {
                }
            }
        });

        /**
         * 分享链接
         */
        bridgeWebView.registerHandler("goToShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("share", "分享链接-------->" + data);
                // The "callfrom" flag and MainApplication.WECHATTYPE are set before parsing, so
                // they change even when the JSON is rejected.
                storeHelper.setString("callfrom" , "h5");
                MainApplication.WECHATTYPE = "shareWebpage";
                String type;  //"wechat(好友)" : "moments(朋友圈)"
                String url ;  //分享链接
                String title;  //标题
                String description;  //简介
                String image;  //图片

                try {
                    // getString throws when a key is missing, so type, url, title, description and
                    // image must all be present; an empty image is still accepted and leads to a
                    // share without a thumbnail.
                    JSONObject json = new JSONObject(data);
                    type = json.getString("type");
                    url = json.getString("url");
                    title = json.getString("title");
                    description = json.getString("description");
                    image = json.getString("image");

                    shareWebpage(type,url,title,description,image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 分享图片
         */
        bridgeWebView.registerHandler("goToSharePic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                storeHelper.setString("callfrom" , "h5");
                Log.i("share", "分享图片---------->" + data);

                MainApplication.WECHATTYPE = "shareImg";
                String type;
                String url;

                try {
                    JSONObject json = new JSONObject(data);
                    type = json.getString("type");
                    url = json.getString("url");

                    // Both type and url must be non-empty; otherwise nothing is shared and no
                    // reply is sent.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)){
                        sharePic(type,url);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 分享文字
         */
        bridgeWebView.registerHandler("goToShareText", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                storeHelper.setString("callfrom" , "h5");
                Log.i("share", "分享文字---------->" + data);
                // Only records the share type and echoes the data back; no WeChat request is sent
                // from here.
                MainApplication.WECHATTYPE = "shareText";
                function.onCallBack(data);
            }
        });

        /**
         * 下载图片
         */
        bridgeWebView.registerHandler("downloadImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("share", "下载图片---------->" + data);
                //图片链接
                String url;

                try {
                    JSONObject json = new JSONObject(data);
                    // Expects JSON with a "url" key; the download and save run in downImg on a
                    // background thread.
                    url = json.getString("url");

                    downImg(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         *  视频上传
         */
        bridgeWebView.registerHandler("videoRecord", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("scanTest----", "上传视频-------->" + data);
                // Replies at once, then launches CameraActivity through MainApplication.activity;
                // a recorded path can be returned to the page through uploadVideo.
                function.onCallBack(data);
                CameraActivity.lanuchForPhoto(MainApplication.activity);
            }
        });

        /**
         * 跳转到金币
         */
        bridgeWebView.registerHandler("goToCoinScreen", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("goToCoinScreen=", "跳转到金币---------->" + data);
                    // Opens MyCoinActivity, and the page's data is only logged.
                    Intent intent_coin = new Intent(MallWebviewActivity.this, MyCoinActivity.class);
                    startActivity(intent_coin);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        /**
         * 跳转到登录页面
         */
        bridgeWebView.registerHandler("goToLogin", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String uid = storeHelper.getString("uid");
                    String accessJwt = storeHelper.getString("accessJwt");
                    String userKey = storeHelper.getString("userKey");
                    String accountToken = storeHelper.getString("accountToken");

                    // All four stored values must be non-empty for the user to count as logged in,
                    // and then the credentials go straight to the page. Otherwise this class is
                    // recorded in MainApplication.sourceActivityToLoginClazz and LoginActivity
                    // opens, and the page is updated later when a CallH5 event reaches
                    // onEventMainThread.
                    if (!TextUtils.isEmpty(uid)
                            && !TextUtils.isEmpty(accessJwt)
                            && !TextUtils.isEmpty(userKey)
                            && !TextUtils.isEmpty(accountToken)) {

                        MallWebviewActivity.this.callH5LoginResult();


                    } else {

                        MainApplication.sourceActivityToLoginClazz = MallWebviewActivity.class;
                        Intent intent = new Intent(MallWebviewActivity.this, LoginActivity.class);
                        MallWebviewActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        /**
         * 跳转到搜索
         */
        bridgeWebView.registerHandler("goToSearchScreen", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToSearchScreen=", "跳转到搜索---------->" + data);
                try {

                    // Opens SearchActivity, and the page's data is only logged.
                    Intent intent = new Intent(MallWebviewActivity.this, com.jalronex.tinsecret.activity.SearchActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 分享图片
     */
    public void sharePic(final String type,final String url){
        // This Handler binds to the looper of the thread that calls sharePic. The download thread
        // below posts the decoded bitmap to it, and the WeChat image request is built there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bmp = (Bitmap) msg.obj;
                // A response that does not decode to a bitmap ends the share silently; an
                // IOException in the thread sends no message at all.
                if (bmp == null) {
                    return;
                }
                WXImageObject imageObject = new WXImageObject(bmp);
                WXMediaMessage msggg = new WXMediaMessage();
                msggg.mediaObject = imageObject;

                // The thumbnail is scaled to 120x120 and encoded by bmpToByteArray, which also
                // recycles it; the full bitmap is recycled after the image object has been built
                // from it.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                bmp.recycle();
                msggg.thumbData = bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msggg;
                // "wechat" targets a chat session, and any other type, including "moments", posts
                // to the timeline.
                if ("wechat".equals(type)){
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                MainApplication.iwxapi.sendReq(req);
            }
        };


        new Thread(new Runnable() {

            @Override
            public void run() {
                URL fileUrl = null;

                try {
                    fileUrl = new URL(url);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    Message msg = new Message();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 分享链接
     */
    public void shareWebpage(final String type,final String url, final String title, final String des,final String icon){
        Log.i("share", "分享链接区分-------->" + type+",  "+url+",  "+title+",  "+des+",  "+icon+",  ");
         // An empty or null icon skips the download, and the link is shared at once without a
         // thumbnail.
         if ( TextUtils.isEmpty(icon)){
             shareWebpagePub(type,url,title,des,null);
         }else {
             Handler handlerShareWeb = new Handler() {
                 @Override
                 public void handleMessage(Message msg) {
                     super.handleMessage(msg);
                     Bitmap bmp = (Bitmap) msg.obj;
                     shareWebpagePub(type,url,title,des,bmp);
                 }
             };


             new Thread(new Runnable() {

                 @Override
                 public void run() {
                     URL fileUrl = null;

                     try {
                         fileUrl = new URL(icon);
                     } catch (MalformedURLException e1) {
                         e1.printStackTrace();
                         // Unlike sharePic, failures here still send an empty Message. Its null
                         // obj makes shareWebpagePub share without a thumbnail, so the link share
                         // goes out in each case.
                         handlerShareWeb.sendMessage(new Message());
                         return;
                     }
                     try {
                         HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                         conn.setDoInput(true);
                         conn.connect();
                         InputStream is = conn.getInputStream();
                         Bitmap bitmap = BitmapFactory.decodeStream(is);
                         is.close();

                         Message msg = new Message();
                         msg.obj = bitmap;
                         handlerShareWeb.sendMessage(msg);
                     } catch (IOException e) {
                         e.printStackTrace();
                         handlerShareWeb.sendMessage(new Message());
                     }
                 }
             }).start();
         }
    }

    /**
     * Builds and sends the WeChat webpage request; bmp may be null, in which case no thumbnail is
     * attached.
     */
    public void shareWebpagePub(final String type,final String url, final String title, final String des,Bitmap bmp){
        Log.i("share", "分享链接区分icon-------->" + type+",  "+url+",  "+title+",  "+des+",  "+bmp+",  ");
        new StoreHelper(MainApplication.context);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // An empty title is replaced by the default "标题", while the description is passed through
        // as given.
        if (TextUtils.isEmpty(title)){
            msg.title ="标题";
        }else {
            msg.title =title;
        }
        msg.description = des;


        Bitmap thumbBmp;
        if (bmp == null){
            msg.thumbData = null;
        }else {
            // A failure while scaling or encoding falls back to no thumbnail instead of stopping
            // the share.
            try {
                thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }catch (Exception e){
                msg.thumbData = null;
            }
        }



        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current millis, such as "webpage123456".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if ("wechat".equals(type)){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        MainApplication.iwxapi.sendReq(req);
    }

    /**
     * 下载图片
     */
    public void downImg(final String url){
        Log.i("native", "要下载的图片----->" + url);

        // The fetch and the file write run off the main thread, and the result toast is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Images are saved under the TSTImg directory of external storage; an empty
                // returned path means failure and shows "下载失败!".
                final String picPath = SavaImage(GetImageInputStream(url),
                        Environment.getExternalStorageDirectory().getPath() + "/TSTImg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MallWebviewActivity.this, TextUtils.isEmpty(picPath) ? "下载失败!" : "图片下载到: " + picPath, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads and decodes an image with a 6000 ms connect timeout and caching turned off. Any
     * exception, including a malformed url, leaves the result null, and so does a response that
     * does not decode.
     */
    public  Bitmap GetImageInputStream(String imageurl)
    {
        URL url;
        HttpURLConnection connection=null;
        Bitmap bitmap=null;
        try
        {
            url = new URL(imageurl);
            connection=(HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(6000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            InputStream inputStream=connection.getInputStream();
            bitmap= BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes bmp as a quality-100 JPEG named after the current millis and returns the path; for
     * example, path "/x/TSTImg" gives "/x/TSTImg/123456789.jpg". mkdir creates only the last
     * directory level. On any exception, including a null bmp, the stream is closed, the partial
     * file is deleted and "" is returned.
     */
    public String SavaImage(Bitmap bmp,String path){

        FileOutputStream fos = null;
        String filePath = "";
        File file = new File(path);
        if (!file.exists()){
            file.mkdir();
        }
        try {
            filePath = path+"/"+System.currentTimeMillis() + ".jpg";
            fos = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fos != null) fos.close();
            } catch (IOException e1) {
            }
            new File(filePath).delete();
            filePath = "";
        }

        return filePath;
    }

    public  Bitmap returnBitMap(final String url){
        URL fileUrl = null;

        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // bitmap转成byte[]
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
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
     * Puts type in front of the current millis, so "img" gives something like "img123456", and a
     * null type yields just the millis; each WeChat request gets its own transaction id this way.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Fires only when initView enabled the swipe gesture. After a fixed 2000 ms delay it calls the
     * page's "pullRefresh" handler with no data, ignores any reply and stops the spinner; the
     * delay does not wait for the page to finish.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //网络操作用网络工具类下载数据    这里只是模拟的
                bridgeWebView.callHandler("pullRefresh", null, new CallBackFunction() {

                    @Override
                    public void onCallBack(String data) {
                    }
                });
                Toast.makeText(MallWebviewActivity.this, "刷新结束", Toast.LENGTH_SHORT).show();
                swipe_refresh.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Static, so it works without an instance. It sends {"path": filePath} as JSON to the page's
     * "videoPath" handler on the WebView held in the static field and ignores the reply.
     */
    public static void uploadVideo(String filePath){
        Map
                <String,String>map=new HashMap<String,String>();
        map.put("path",filePath);
        String json = new Gson().toJson(map);
        Log.i("PutObject", "传给H5的path------>" + filePath + "==" + json);
        bridgeWebView.callHandler("videoPath", json, new CallBackFunction() {

            @Override
            public void onCallBack(String data) {

            }
        });

    }

    /**
     * Only logs the page name and finishes; the name is not otherwise used.
     */
    public void goToRn(String page){
        Log.i("weburl", "h5传过来的参数---》" + page);
        finish();
    }

    /**
     * 消息监听
     */

    public Handler mHandler = new Handler(MainApplication.activity.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The Handler is bound to the main looper of MainApplication.activity, which is read
            // when this field initialises at construction, so that activity must be set before
            // this one is created. Only what = 1, the Alipay result map from the alipay handler,
            // is handled, and other codes are ignored.
            switch (msg.what) {
                //支付宝支付
                case 1: {
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i("alipay", "resultInfo=====h5" +resultStatus);

                    // The outcome is shown only as a toast and is not reported back to the page.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

                        Toast.makeText(MallWebviewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(MallWebviewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        //其他值就可以判断为支付失败
                        Toast.makeText(MallWebviewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }


            }
        }
    };


    /**
     * 登录返回给H5的结果
     */
    @Subscribe
    public void onEventMainThread(CallH5 callH5){
        // A CallH5 event posted on EventBus while this activity is registered pushes the current
        // stored credentials to the page.
        callH5LoginResult();
    }

    /**
     * Reads the four stored credentials and serialises them with Gson under the keys uid, token,
     * userkey and accessJwt, where token holds the stored accountToken. It then calls the page's
     * "userStatusOnChange" handler with that JSON and ignores the reply; exceptions are logged and
     * swallowed.
     */
    public void callH5LoginResult(){

        LogUtils.i("callH5LoginResult=", "callH5LoginResult:  ");
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uid", storeHelper.getString("uid"));
            map.put("token", storeHelper.getString("accountToken"));
            map.put("userkey", storeHelper.getString("userKey"));
            map.put("accessJwt", storeHelper.getString("accessJwt"));

            String resultJson = new Gson().toJson(map);
            bridgeWebView.callHandler("userStatusOnChange", resultJson, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }catch (Exception e){
            LogUtils.i("callH5LoginResult=", "callH5LoginResult:  fail "+e.getMessage());
            e.printStackTrace();
        }

    }

}
