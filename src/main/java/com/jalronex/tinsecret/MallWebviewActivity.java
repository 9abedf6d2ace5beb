/*
 * Hosts a bridged WebView page that starts from a url, a page type and a pull flag passed in the
 * intent, and connects the page's JavaScript to native actions. onCreate reads the extras,
 * checkUrl appends stored account values as query parameters for any type other than "community",
 * and initView then configures the WebView, registers the named bridge handlers and loads the url.
 * The handlers start payments, send navigation events back to the React Native side, share links
 * and images to WeChat, and download images and videos on worker threads that report back through
 * runOnUiThread or Handlers. The WebView is kept in a static field so the static uploadVideo can
 * push a local video path to the current page, and onDestroy clears that field only while it still
 * points at this activity's view.
 */
package com.jalronex.tinsecret;

import android.annotation.TargetApi;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.camera.CameraActivity;
import com.camera.utils.FileUtils;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.bridgeWebview.BridgeHandler;
import com.jalronex.tinsecret.bridgeWebview.BridgeWebView;
import com.jalronex.tinsecret.bridgeWebview.CallBackFunction;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh listener so a pull gesture reaches onRefresh; onClick has an empty body.
 */
public class MallWebviewActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Start address taken from the intent; checkUrl may extend it with query parameters, and
     * goToWebview compares new links against its host.
     */
    private String url = "";
    /**
     * The intent extra overwrites this default in onCreate; only the value "1" enables
     * pull-to-refresh, and only for type "community".
     */
    private String isPull = "1";
    /**
     * Source of the stored uid, userKey, accountToken, isInCN and version values read in checkUrl;
     * the share handlers also write "callfrom" = "h5" through it.
     */
    private StoreHelper storeHelper;
    private WebSettings webSettings;
    private String uid = "";
    private String type = "";
    /**
     * Static so the static uploadVideo and the delayed refresh task can reach the page; whichever
     * instance last ran initView owns the value.
     */
    private static BridgeWebView bridgeWebView;
    private String userKey = "";
    private String accountToken = "";
    /**
     * Holds the stored "isInCN" value and is sent to the page as the isabroad parameter.
     */
    private String isabroad = "";
    private String versionName = "";
    /**
     * Stays 0 unless a versionName is stored, in which case the stored versionCode is sent as
     * appVersion.
     */
    private int versionCode = 0;
    private String alipayFrom = "";
    private boolean isGoBack = false;
    private boolean isFirst = true;
    private TextView sendToH5;
    private SwipeRefreshLayout swipe_refresh;
    private TextView showText;
    /**
     * Static record of the last share kind the page asked for: "shareWebpage", "shareImg" or
     * "shareText". The handlers set it before parsing their data, so it changes even when the
     * share itself is skipped.
     */
    public static String shareType = "";
    public ImageView imageView;
    public LinearLayout root;
    /**
     * checkUrl must run before initView, because initView loads url and the query parameters have
     * to be appended first; storeHelper must exist before checkUrl reads from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);

        storeHelper = new StoreHelper(MallWebviewActivity.this);
        final Intent intent = getIntent();

        //取到rn传过来的url
        url = intent.getStringExtra("url");
        //页面的类型
        type = intent.getStringExtra("type");
        isPull = intent.getStringExtra("isPull");
        checkUrl();
        initView();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The identity check protects a newer instance: if another activity has since put its own
     * WebView in the static field, that reference is kept and only this activity's own view is
     * cleared.
     */
    protected void onDestroy() {
        url = "";
        if (bridgeWebView != null && bridgeWebView == findViewById(R.id.bridgeWebView)) {
            bridgeWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Finds the views, applies the refresh and WebView settings, registers the bridge handlers,
     * loads the url and installs the chrome client that sends file choosers to onActivityResult.
     */
    public void initView() {

        root = (LinearLayout) findViewById(R.id.root);

        //下拉刷新
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.red0, R.color.green0, R.color.blue0);
        // Refresh is enabled only when both conditions hold; for example type "community" with
        // isPull "0" disables it, and any other type disables it whatever isPull is.
        if ("community".equals(type)){
            if ("1".equals(isPull)){
                swipe_refresh.setEnabled(true);
            }else{
                swipe_refresh.setEnabled(false);
            }
        }else{
            swipe_refresh.setEnabled(false);
        }



        // Stored in the static field, so uploadVideo and onRefresh use this view from now on.
        bridgeWebView = (BridgeWebView) this.findViewById(R.id.bridgeWebView);
        webSettings = bridgeWebView.getSettings();

        // Lets page media start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);

        webSettings.setUseWideViewPort(true);    //将图片调整到适合webview的大小
        webSettings.setSupportZoom(true);        //支持缩放

        // Compatibility mode lets an https page load some http sub-resources; the setter only
        // exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCacheEnabled(true);
        // A fixed text zoom of 100 percent keeps page text from following the system font size.
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        //前端向native传递参数
        registerHandler();
        //建立连接
        if (!TextUtils.isEmpty(url)){
            // Handlers are registered before loading so calls the page makes while it loads find
            // them; a null or empty url skips the load and leaves the view blank.
            bridgeWebView.loadUrl(url);
        }

        bridgeWebView.setDrawingCacheEnabled(true);
        bridgeWebView.buildDrawingCache();
        bridgeWebView.buildLayer();

        // Covers both file-picker paths: the openFileChooser overloads keep a single-Uri callback
        // in mUploadMessage and use request code FILECHOOSER_RESULTCODE, while onShowFileChooser
        // keeps a Uri-array callback in uploadMessage and uses REQUEST_SELECT_FILE.
        bridgeWebView.setWebChromeClient(new WebChromeClient() {

            // These overloads carry no @Override and are not part of the public WebChromeClient
            // API; older WebViews look for methods of this shape, and each one limits the pick to
            // images through a system chooser.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            @SuppressWarnings("unused")
            protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
            {
                // A callback still pending from an earlier chooser is answered with null first, so
                // that earlier page request is not left waiting.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;
                // createIntent builds the picker intent from the accept types and options the
                // page's file input asked for.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

        });


    }

    //图片上传
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatch depends on API level: from Lollipop on, only code 100 is handled and any other
        // code is ignored silently; below Lollipop, only code 2 is handled and any other code
        // shows the upload failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult yields null when the user cancels, which tells the page nothing was
                // picked; the callback is cleared so the next chooser starts fresh.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or a missing result intent gives null; otherwise the single chosen
            // Uri is passed to the page.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
    }




    /**
     * Request codes that tell the two chooser paths apart in onActivityResult: 100 for the
     * Lollipop callback and 2 for the older single-Uri one.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * At most one pending callback per path; each is set to null once it has been answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Each stored value replaces the empty default only when it is non-empty, so a missing key
     * leaves the field as an empty string in the query.
     */
    public void checkUrl(){
        Log.i("weburl","rn传过来的的链接------->"+url);
        if (!TextUtils.isEmpty(storeHelper.getString("uid"))){
            uid = storeHelper.getString("uid");
        }

        if (!TextUtils.isEmpty(storeHelper.getString("userKey"))){
            userKey = storeHelper.getString("userKey");
        }

        if (!TextUtils.isEmpty(storeHelper.getString("accountToken"))){
            accountToken = storeHelper.getString("accountToken");
        }

        if (!TextUtils.isEmpty(storeHelper.getString("isInCN"))){
            isabroad = storeHelper.getString("isInCN");
        }

        // versionCode is read only together with a stored versionName; without one it stays 0 and
        // the page receives appVersion=0.
        if (!TextUtils.isEmpty(storeHelper.getString("versionName"))){
            versionName = storeHelper.getString("versionName");
            versionCode = storeHelper.getInteger("versionCode");
        }




        //如果不是社区模块是商城模块 则需要将uid和userKey传到h5在组合链接
        if (!"community".equals(type)){
            if (url.indexOf("?")>0){//表示包含参数了
                url +=("&uid=" + uid + "&userKey=" + userKey + "&accountToken=" + accountToken+ "&isabroad=" + isabroad + "&appVersion=" + versionCode+ "&uuid=" + userKey+ "&appid=" + uid+"&isNative=1");
            }else{//表示未包含参数
                url +=("?uid=" + uid + "&userKey=" + userKey + "&accountToken=" + accountToken+ "&isabroad=" + isabroad + "&appVersion=" + versionCode+ "&uuid=" + userKey+ "&appid=" + uid+"&isNative=1");
            }
        }
    }

    // H5调native需要的方法写在这里面
    public void registerHandler(){
        //支付宝支付
        bridgeWebView.registerHandler("alipay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects JSON whose "payload" string holds the signed order; a parse failure or a
                // missing key shows the failure toast, and no payment starts.
                try{
                    Log.i("nativeAlipay","h5传来的信息--->"+data);
                    JSONObject jsonObj = new JSONObject(data);
                    final String orderInfo = jsonObj.getString("payload");
                    Log.i("nativeAlipay","alipaySign111------>"+orderInfo);
                    // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread
                    // and hands the raw result string to mHandler with what = 1.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(MainApplication.activity);
                            String result = alipay.pay(orderInfo,true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MallWebviewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //招行支付
        bridgeWebView.registerHandler("CMBPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Reads the "payload" string and passes it to a CallBackActivity built on
                // MainActivity.mainActivity; any exception from parsing or from the call shows the
                // failure toast.
                try{
                    Log.i("nativeCMB","招行支付--->"+data);
                    JSONObject jsonObj = new JSONObject(data);
                    String payload = jsonObj.getString("payload");

                    CallBackActivity cmbPay = new CallBackActivity(MainActivity.mainActivity);

                    //传需要支付的字符串,将会直接调起招行支付
                    cmbPay.toPay(payload);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MallWebviewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //返回
        bridgeWebView.registerHandler("goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The reply is sent before finish() so it reaches the page while this activity is
                // still running.
                function.onCallBack("返回");
                finish();
            }
        });

        //跳转到首页
        bridgeWebView.registerHandler("goToHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The four tab handlers work the same way: they echo the data back, then goToRn
                // sends the key "home", "chat", "community" or "me" and closes this activity.
                function.onCallBack(data);
                goToRn("home");

            }
        });

        //跳转到聊天
        bridgeWebView.registerHandler("goToChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("chat");

            }
        });

        //跳转到社区
        bridgeWebView.registerHandler("goToCommunity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("community");

            }
        });

        //跳转到我的
        bridgeWebView.registerHandler("goToMe", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("me");

            }
        });



        //通知
        bridgeWebView.registerHandler("goToNotice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only logs the data and echoes it back; no native screen is opened.
                Log.i("share","跳转通知-------->"+data);
                function.onCallBack(data);
            }
        });

        //在当前 webview 中打开链接
        bridgeWebView.registerHandler("goToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("share","跳转webview-------->"+data);
                try {
                    // Acts only on http or https links, with the scheme compared
                    // case-insensitively; other schemes, bad JSON and failed launches are ignored
                    // without a reply. A link that BaseFragment.isSameHost matches against the
                    // start url loads in this WebView, and any other link goes to an external
                    // ACTION_VIEW intent. The local url shadows the field, so the field is named
                    // through MallWebviewActivity.this.
                    JSONObject jsObject = new JSONObject(data);
                    String url = jsObject.getString("url");
                    String scheme = Uri.parse(url).getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        if (BaseFragment.isSameHost(url, MallWebviewActivity.this.url)) {
                            bridgeWebView.loadUrl(url);
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });


        //分享链接
        bridgeWebView.registerHandler("goToShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("share","分享链接-------->"+data);
                // All five keys are required, because getString throws for a missing key and the
                // exception skips the share; an empty "image" value shares without a thumbnail.
                storeHelper.setString("callfrom","h5");
                shareType = "shareWebpage";
                JSONObject parm = null;
                try {
                    parm = new JSONObject(data);
                    String type = parm.getString("type");
                    String shareUrl = parm.getString("url");
                    String title = parm.getString("title");
                    String description = parm.getString("description");
                    String image = parm.getString("image");
                    shareWebpage(type,shareUrl,title,description,image);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        //分享图片
        bridgeWebView.registerHandler("goToSharePic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Needs both "type" and "url": a missing key throws and is only logged, and an
                // empty value skips sharePic.
                storeHelper.setString("callfrom","h5");
                Log.i("share","分享图片---------->"+data);
                shareType = "shareImg";
                JSONObject parm = null;
                try {
                    parm = new JSONObject(data);
                    String type = parm.getString("type");
                    String url = parm.getString("url");
                    if (!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(url)){
                        sharePic(type,url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        //分享文字
        bridgeWebView.registerHandler("goToShareText", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only records the share kind and echoes the data back; no text is sent to WeChat
                // from this handler.
                storeHelper.setString("callfrom","h5");
                Log.i("share","分享文字---------->"+data);
                shareType = "shareText";
                function.onCallBack(data);
            }
        });

        //下载图片
        bridgeWebView.registerHandler("downloadImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("share","下载图片---------->"+data);

                // A missing "url" key ends in the logged JSONException; otherwise downImg fetches
                // and saves the image on its own thread.
                String url = "";
                try {
                    JSONObject parm = new JSONObject(data);
                    url = parm.getString("url");
                    downImg(url);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        //录制视频
        bridgeWebView.registerHandler("videoRecord", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("scanTest----","上传视频-------->"+data);
                // Echoes the data back, then opens the camera screen from MainApplication.activity
                // rather than from this activity.
                function.onCallBack(data);
                CameraActivity.lanuchForPhoto(MainApplication.activity);
            }
        });

        //监听 h5返回侧滑效果
        bridgeWebView.registerHandler("goBackSide", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("checkfirst=","返回侧滑效果"+data);
                function.onCallBack(data);
                isGoBack = true;
            }
        });

        //视频下载
        bridgeWebView.registerHandler("videoDownload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                final Map<String,String> map = new HashMap<>();

                // Replies "1" before any check, so the page gets the same answer whether or not
                // the download starts. An empty "videoUrl" shows the failure toast; otherwise the
                // progress dialog opens here on the calling thread and videoDownload runs on a new
                // thread, which has to close it again.
                function.onCallBack("1");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    LogUtils.i("download-","url--->"+data.toString());
                    final String url = jsonObject.getString("videoUrl");
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(MallWebviewActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();

                    } else {

                        showProgress(MallWebviewActivity.this, "视频下载中");
                        LogUtils.i("download-", "视频下载中。。。。"+url);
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

    }

    /**
     * 视频下载
     */
    public void videoDownload(String url) {
        // Runs on a worker thread, and each outcome ends by posting hideProgress and a toast to
        // the UI thread after a 2000 ms delay. Only HTTP 200 counts as success; any other status
        // is turned into an exception so it takes the shared failure path.
        LogUtils.i("download-", "url--->"+url);
        final String downloadFile = FileUtils.getDownloadVideoFile(this,url);
        LogUtils.i("download-", "downloadFile--->"+downloadFile);
        File file = new File(downloadFile);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            int code = conn.getResponseCode();//getting response code for server status, 200 means OK
            if (code == 200) {
                // A file that already exists at the target path is treated as downloaded, and no
                // bytes are fetched; the path comes from FileUtils.getDownloadVideoFile for this
                // url.
                if (!file.exists()) {

                    file.createNewFile();
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = conn.getInputStream();
                        fos = new FileOutputStream(file);
                        // Copies in 1024-byte chunks. On a read or write error the partial file is
                        // deleted so the exists check cannot later take it for a finished
                        // download, and the error is rethrown into the outer failure path.
                        byte[] buff = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                        }
                        // Closing here and then setting fos to null lets the catch tell whether
                        // the stream is still open.
                        fos.close();
                        fos = null;
                    } catch (IOException e) {
                        closeQuietly(fos);
                        file.delete();
                        throw e;
                    } finally {
                        closeQuietly(is);
                    }
                    LogUtils.i("download-", "downloadSuccess-->"+downloadFile);

                    // The Handler is created inside runOnUiThread so it binds to the main Looper;
                    // created directly on this worker thread, which has no Looper, it would throw.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress(MallWebviewActivity.this);
                                    Toast.makeText(MallWebviewActivity.this, "下载完成!"+"视频存储至"+downloadFile, Toast.LENGTH_SHORT).show();
                                }
                            }, 2000);
                        }
                    });


                } else {
                    LogUtils.i("download-", "downloadFail-->"+"视频已存在");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress(MallWebviewActivity.this);
                                    Toast.makeText(MallWebviewActivity.this,  "视频已下载!"+"存储在"+downloadFile, Toast.LENGTH_SHORT).show();
                                }
                            }, 2000);
                        }
                    });

                }
            } else {
                // A status other than 200 is thrown as a bare Exception so it reaches the catch
                // below and shows the failure toast.
                throw new Exception();
            }
        } catch (Exception ex) {
            LogUtils.i("download-", "下载失败---->"+ex.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(MallWebviewActivity.this);
                            Toast.makeText(MallWebviewActivity.this,  "下载失败!", Toast.LENGTH_SHORT).show();
                        }
                    }, 2000);
                }
            });
        }

    }


    @Override
    public void onClick(View v) {
    }


    /**
     * 分享图片
     * @param type
     * @param url
     */
    public void sharePic(String type,String url){

        //开一个子线程获取到bitmap 然后执行分享
        final String tyP = type;
        final String imgUrl = url;
        //异步处理
        final Handler handler = new Handler(){
            // Built without a Looper argument, so it handles messages on the Looper of the thread
            // that calls sharePic. A null bitmap, which means the decode failed, ends the share
            // silently.
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                Bitmap bitmap = (Bitmap)msg.obj;
                if (bitmap == null) {
                    return;
                }
                WXImageObject localImageObj = new WXImageObject(bitmap);
                WXMediaMessage localMediaMessage = new WXMediaMessage();
                localMediaMessage.mediaObject = localImageObj;
                // The full bitmap goes into the image object and a 120 by 120 copy becomes the
                // thumbnail; the original is recycled right after scaling, and bmpToByteArray
                // recycles the thumbnail once it has been encoded.
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                bitmap.recycle();
                localMediaMessage.thumbData = bmpToByteArray(thumbBitmap, true);
                SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                localReq.transaction = buildTransaction("img");
                localReq.message = localMediaMessage;

                // Type "wechat" sends to a chat; any other value, including an unknown one, posts
                // to the timeline.
                if ("wechat".equals(tyP)){
                    localReq.scene = SendMessageToWX.Req.WXSceneSession;//对话
                }else{
                    localReq.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
                }


                MainApplication.iwxapi.sendReq(localReq);

            }
        };

        //创建一个线程
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A malformed url or an IO error sends no message, so nothing is shared and the
                // page gets no notice.
                URL url = null;
                try {
                    url = new URL(imgUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setDoInput(true);
                    urlConn.connect();
                    InputStream is = urlConn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    Message msg = new Message();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * 分享链接
     * @param type
     * @param url
     * @param title
     * @param description
     * @param icon
     */
    public void shareWebpage(String type,String url,String title,String description,String icon){
        Log.i("share","分享链接区分-------->"+type+",  "+url+",  "+title+",  "+description+",  "+icon+",  ");
        // An empty icon shares at once without a thumbnail. Otherwise the icon is fetched on a
        // worker thread, and a malformed url or IO error sends an empty Message, so the link is
        // still shared with a null bitmap.
        if (TextUtils.isEmpty(icon)){
            shareWebpagePub(type,url,title,description,null);
        }else{
            // Final copies are made because the anonymous Handler and Runnable can only capture
            // final locals.
            final String tyPE = type;
            final String iCON = icon;
            final String tITLE = title;
            final String dESCRIPTION = description;
            final String UrL = url;

            final Handler handlerShareWeb = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bitmap bitmap = (Bitmap) msg.obj;
                    shareWebpagePub(tyPE,UrL,tITLE,dESCRIPTION,bitmap);
                }
            };
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    URL url = null;
                    try {
                        url = new URL(iCON);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        handlerShareWeb.sendMessage(new Message());
                        return;
                    }
                    try {
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        urlConn.setDoInput(true);
                        urlConn.connect();
                        InputStream is = urlConn.getInputStream();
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
            });
            thread.start();
        }

    }

    public void shareWebpagePub(String type,String url,String title,String description,Bitmap bitmap){
        Log.i("share","分享链接区分icon-------->"+type+",  "+url+",  "+title+",  "+description+",  "+bitmap+",  ");
        StoreHelper stoHel = new StoreHelper(MainApplication.context);
        String tyPe = type;
        String webUrl = url;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        // An empty or null title is replaced by the fixed text "标题"; the description is passed
        // through as given, even when it is empty.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        //设置分享的标题
        if (TextUtils.isEmpty(title)){
            msg.title = "标题";
        }else{
            msg.title = title;
        }
        msg.description = description;//设置分享的内容
        // The thumbnail is the icon scaled to 120 by 120 and encoded as PNG; if scaling or
        // encoding throws, the share goes out without one.
        if (bitmap == null) {
            msg.thumbData = null;
        }else{
            try {
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                bitmap.recycle();
                msg.thumbData = bmpToByteArray(thumbBitmap, true);
            }catch (Exception e){
                msg.thumbData = null;
            }
        }

        // The transaction id is "webpage" followed by the current millisecond count, which makes
        // each request's id distinct.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");//从参数设置唯一标志
        req.message = msg;

        if ("wechat".equals(tyPe)){
            req.scene = SendMessageToWX.Req.WXSceneSession;//对话
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
        }

        MainApplication.iwxapi.sendReq(req);
    }



    /**
     * 下载图片
     */
    public void downImg(final String url){
        // Fetching and saving happen on one worker thread, and the result is reported on the UI
        // thread, where an empty path means either step failed. Images go to a TSTImg folder under
        // external storage.
        Log.i("native","要下载的图片----->"+url);
        //图片下载到指定地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If GetImageInputStream returns null, the compress call inside SavaImage throws
                // within its try block, so the failure comes back as an empty path and not as a
                // crash.
                final String picPath = SavaImage(GetImageInputStream(url),Environment.getExternalStorageDirectory().getPath()+"/TSTImg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(picPath)) {
                            Toast.makeText(MallWebviewActivity.this,"下载失败!",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MallWebviewActivity.this,"图片下载到: "+picPath,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();

    }


    /**
     * 下载图片-根据图片url获取图片
     */
    public Bitmap GetImageInputStream(String imageurl){
        // Returns null on any failure: a bad url, a connection error, the 6000 ms connect timeout,
        // or data that BitmapFactory cannot decode.
        URL url = null;
        HttpURLConnection connection=null;
        InputStream is=null;
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 下载图片-保存图片到本地
     */
    public String SavaImage(Bitmap bitmap,String path){
        // mkdir creates only the last folder level, so the parent of path must already exist. The
        // file name is the current millisecond count; a count of 123 gives path + "/123.jpg".
        String picPath = "";
        File file = new File(path);
        if(!file.exists()){
            file.mkdir();
        }
        FileOutputStream fos = null;
        try {
            picPath = path+"/"+System.currentTimeMillis()+".jpg";
            fos = new FileOutputStream(picPath);
            // Encoded as JPEG at quality 100. On any error the stream is closed, the partial file
            // is deleted and an empty string is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(fos);
            if (!TextUtils.isEmpty(picPath)) {
                new File(picPath).delete();
            }
            picPath = "";
        }

        return picPath;
    }

    /**
     * 请求图片地址并解码,解码结果不返回,总是返回null
     * @param imageUrl
     * @return
     */
    public Bitmap returnBitMap(final String imageUrl){

        URL url = null;
        try {
            url = new URL(imageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoInput(true);
            urlConn.connect();
            InputStream is = urlConn.getInputStream();
            BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将bitmap转换成PNG字节数组
     * @param bmp Bitmap
     * @param needRecycle 是否需要释放该bitmap
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // The bitmap is compressed before it is recycled, since a recycled bitmap can no longer be
        // encoded; the PNG bytes are copied out of the stream before it is closed.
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
     * Accepts null and logs close errors without rethrowing, so cleanup code does not replace the
     * exception already being handled.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The prefix followed by the current millisecond count; for example "img" at 1000 ms gives
     * "img1000", and a null prefix gives just "1000".
     */
    private String buildTransaction(final String type){
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //下拉刷新
    @Override
    public void onRefresh() {

        // After a fixed 2000 ms, calls the page's "pullRefresh" handler and stops the spinner; the
        // page's reply is ignored, so the spinner stops whether or not the page has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The static field is null once the owning activity has been destroyed, and in
                // that case only the toast and spinner reset run.
                if (bridgeWebView != null) {
                    bridgeWebView.callHandler("pullRefresh", null, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                        }
                    });
                }
                Toast.makeText(MallWebviewActivity.this, "刷新结束", Toast.LENGTH_SHORT).show();
                swipe_refresh.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * 将本地视频路径传给H5
     * path:視頻在本地存儲的路徑
     */
    public static void uploadVideo(String path) {
        // Sends {"path": path} as JSON to the "videoPath" handler of whichever page last ran
        // initView, and does nothing once onDestroy has cleared the field.
        Map<String, String> map = new HashMap<>();
        map.put("path", path);
        String ret = new Gson().toJson(map);
        Log.i("PutObject","传给H5的path------>"+path+"=="+ret);

        if (bridgeWebView == null) {
            return;
        }
        bridgeWebView.callHandler("videoPath", ret, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    /**
     * 跳转到rn
     */
    public void goToRn(String page){
        // Sends the page key under "result" as a "page" event through NativeEventModule on
        // RnTest.reactApplicationContext, then closes this activity.
        Log.i("weburl","h5传过来的参数----》"+page);
        WritableMap params = new WritableNativeMap();
        params.putString("result",page);
        new NativeEventModule(RnTest.reactApplicationContext).sendTransMisson("page",params);
        finish();
    }

    //点击返回按钮,会先进入H5的后退,知道不能后退,才出栈
    @Override
    public void onBackPressed() {
        if (bridgeWebView.canGoBack()) {
            bridgeWebView.goBack();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Bound to the main Looper of MainApplication.activity, so the Alipay result posted from the
     * pay thread is handled on the UI thread. Field initialisers run while the activity is
     * constructed, so MainApplication.activity must already be set before this activity is
     * created.
     */
    public Handler mHandler = new Handler(MainApplication.activity.getMainLooper()){

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Only what = 1 is handled: resultStatus "9000" shows success, "8000" shows
                    // that the result is still being confirmed, and any other status shows the
                    // failure toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.i("alipay","resultInfo=====h5"+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MallWebviewActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(MallWebviewActivity.this, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(MallWebviewActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
