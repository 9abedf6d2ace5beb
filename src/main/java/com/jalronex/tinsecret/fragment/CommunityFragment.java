/*
 * Shows the community page in a JS-bridge web view inside a pull-to-refresh layout and gives that
 * page a set of native actions. onCreateView registers for EventBus, builds the page URL from
 * stored user data through completeUrl, then initView configures the web view, registers the
 * bridge handlers and loads that URL. Each handler parses JSON sent by the page, then opens
 * another screen, starts a download on a worker thread, or fetches an image and hands it through a
 * Handler to build a WeChat share request. The static bridgeWebView lets the static uploadVideo
 * reach whichever instance last ran initView, and callH5LoginResult pushes stored credentials back
 * into the page.
 */
package com.jalronex.tinsecret.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.LoginActivity;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.activity.RedListActivity;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.base.WxShareUtils;
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.camera.CameraActivity;
import com.jalronex.tinsecret.customView.StoreHouseHeader;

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
 * @Description: 圈子列表界面
 */
@Route(path = "/community/CommunityFragment")
public class CommunityFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this fragment. It is assigned in initView and
     * cleared in onDestroy only while it still belongs to this fragment's view. The static
     * uploadVideo reads it.
     */
    private static BridgeWebView bridgeWebView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Empty until onCreateView fills it through completeUrl. It is the page that errorRefresh and
     * pull-to-refresh reload, and the second argument to isSameHost when the page asks to
     * navigate.
     */
    private String loadUrl = "";
    private WebSettings webSettings;
    private LinearLayout error_layout;
    private TextView refresh_now_text;
    /**
     * Set by the error callbacks and read by onPageFinished. When it is true, the next
     * onPageFinished only clears it and leaves the error layout showing. So one failed load keeps
     * the error view up for exactly one finish callback.
     */
    private boolean webIsError = false;
    /**
     * Single-Uri callback captured by the openFileChooser variants. onActivityResult answers it
     * for FILECHOOSER_RESULTCODE and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * onActivityResult tells the legacy chooser path apart from REQUEST_SELECT_FILE by these two
     * codes.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;
    public final static int REQUEST_SELECT_FILE = 100;
    /**
     * Multi-Uri callback from onShowFileChooser. It holds at most one pending request, and
     * onActivityResult answers and clears it.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static String shareType = "";
    /**
     * Root of the inflated layout. initView looks up its views here, and onDestroy compares its
     * web view with the static field.
     */
    private View view;

    /**
     * Order matters here. refreshLayout must be found before completeUrl runs, because completeUrl
     * enables or disables refreshing on it. loadUrl must be set before initView, which loads it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_community, container, false);
        // EventBus throws when an already registered subscriber registers again, so the check
        // keeps repeated view creation safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // completeUrl may replace UrlUtils.community with a URL stored under "community" before
        // adding the user parameters.
        loadUrl = completeUrl(UrlUtils.community);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("webviewWidth", "onResume--width: " + bridgeWebView.getWidth());
    }

    /**
     * Runs once per view creation. It wires the refresh layout and error view, tunes WebSettings,
     * registers the bridge handlers, starts loading loadUrl, and then installs the page-state and
     * file-chooser clients.
     */
    public void initView() {
        bridgeWebView = (BridgeWebView) view.findViewById(R.id.bridgeWebView);
        refreshLayout.setRefreshHeader(new StoreHouseHeader(getActivity(), 10));
        refreshLayout.setEnableLoadMore(false);
        // Load-more is turned off, so the pull-down gesture is the only one. completeUrl decides
        // whether that gesture is enabled at all.
        refreshLayout.setOnRefreshListener(new OnRefresh());
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        refresh_now_text = (TextView) view.findViewById(R.id.refresh_now_text);
        refresh_now_text.setOnClickListener(this);
        webSettings = bridgeWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // The version tag is appended to the default agent rather than replacing it, so the page
        // still sees the normal browser string and can also detect the app version.
        webSettings.setUserAgentString(userAgent + " VersionString/" + getVersionName());
        LogUtils.i("userAgent", "userAgent: " + webSettings.getUserAgentString());
        // Lets page media start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21. Compatibility mode lets an https page
            // load some http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCacheEnabled(true);
        // A fixed 100 percent text zoom keeps page text from following the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        LogUtils.i("webviewWidth", "onCreate--width: " + bridgeWebView.getWidth());

        // Handlers are registered before loadUrl so that the page's first bridge calls find their
        // targets.
        registerHandler();

        // An empty URL skips loading entirely, and the web view stays blank.
        if (!TextUtils.isEmpty(loadUrl)) {
            bridgeWebView.loadUrl(loadUrl);
        }

        bridgeWebView.setDrawingCacheEnabled(true);
        bridgeWebView.buildDrawingCache();
        bridgeWebView.buildLayer();

        // Subclassing BridgeWebViewClient and calling super in each override keeps the bridge's
        // own message handling working.
        bridgeWebView.setWebViewClient(new BridgeWebViewClient(bridgeWebView) {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                LogUtils.i("webview=", "onPageFinished");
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
                } else {
                    error_layout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.i("webview=", "webError222222");
                // Only main-frame failures switch to the error layout, so a broken image or script
                // does not hide a page that otherwise loaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    webIsError = true;
                    error_layout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        });

        // The openFileChooser methods are not public WebChromeClient API. Older WebView releases
        // look them up by signature, while API 21 and later calls onShowFileChooser. All
        // openFileChooser variants restrict the picker to images.
        bridgeWebView.setWebChromeClient(new WebChromeClient() {
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            //For Android5.0+
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback that is still waiting is answered with null first. The WebView
                // expects each callback to be answered once, and the earlier request must end
                // before a new one can start.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // createIntent builds the picker intent from the accept types and options that the
                // page's file input requested.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    toastUtil(getActivity(), "Cannot Open File Chooser");
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                           String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        });

    }

    /**
     * Registers every native action the page can call by name. The String argument is the JSON the
     * page sends. Some handlers echo that string straight back through the callback, others never
     * reply, and videoDownload always replies "1".
     */
    public void registerHandler() {
        /**
         * 首页跳转链接
         */
        bridgeWebView.registerHandler("createNewWebView", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                LogUtils.i("gotoWebview=", "首页跳转链接-------->" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String url = obj.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        //相对路径则基于当前页面地址补全
                        if (!url.startsWith("http") && bridgeWebView != null) {
                            if (!TextUtils.isEmpty(bridgeWebView.getUrl())) {
                                URL baseUrl = new URL(bridgeWebView.getUrl());
                                URL nextUrl = new URL(baseUrl, url);
                                url = nextUrl.toURI().toString();
                            }
                        }
                        if (url.indexOf("?") > 0) {
                            if (!url.contains("rn=1")) {
                                url += "&rn=1";
                            }
                        } else {
                            url += "?rn=1";
                        }
                    }
                    // When isSameHost(url, loadUrl) holds, the URL opens in PubWebViewActivity
                    // under the "params" extra. Anything else goes to whichever app handles
                    // ACTION_VIEW.
                    if (isSameHost(url, loadUrl)) {
                        Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
                        intent.putExtra("params", url);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {

                }
            }
        });

        /**
         * 跳转到首页
         */
        bridgeWebView.registerHandler("goToHome", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // Echoes the payload back before navigating. goToRn stores the tab name and
                // restarts MainActivity; the other three tab handlers follow the same pattern.
                callBackFunction.onCallBack(s);
                goToRn("home");
            }
        });

        /**
         * 跳转到聊天界面
         */
        bridgeWebView.registerHandler("goToChat", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                callBackFunction.onCallBack(s);
                goToRn("chat");
            }
        });

        /**
         * 跳转到圈子界面
         */
        bridgeWebView.registerHandler("goToCommunity", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                callBackFunction.onCallBack(s);
                goToRn("community");
            }
        });

        /**
         * 跳转到去我的界面
         */
        bridgeWebView.registerHandler("goToMe", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                callBackFunction.onCallBack(s);
                goToRn("me");
            }
        });

        /**
         * 调用微信的分享功能
         * {
         * "url":"",//链接
         * "type":"wechat",//分享位置: "wechat" 分享给好友, 其他分享到朋友圈
         * "title":"",//标题
         * "description":"", //描述
         * "image":""  //图标链接
         * }
         */
        bridgeWebView.registerHandler("goToShare", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                LogUtils.i("share=", "分享链接-------->" + s);
                // These two writes record that a share came from the page and what kind it is.
                // They happen before parsing, so they stay set even when the JSON is invalid.
                storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareWebpage";
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException for a missing key, so all five keys must be
                    // present or nothing is shared. An empty image value shares without a
                    // thumbnail.
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("title");
                    String description = jsonObject.getString("description");
                    String image = jsonObject.getString("image");
                    shareWebpage(type, url, title, description, image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        /**
         * 调用微信的分享图片功能
         * {
         * "url":"",//链接
         * "type":"wechat",//分享位置: "wechat" 分享给好友, 其他分享到朋友圈
         * }
         */
        bridgeWebView.registerHandler("goToSharePic", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享图片---------->" + s);
                MainApplication.WECHATTYPE = "shareImg";
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");
                    // Empty type or url ends the call silently, and the page gets no reply.
                    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) {
                        return;
                    }
                    sharePic(type, url);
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
            public void handler(String s, CallBackFunction callBackFunction) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享文字---------->" + s);
                MainApplication.WECHATTYPE = "shareText";
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String type = jsonObject.getString("type");
                    String text = jsonObject.getString("text");

                    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(text)) {
                        return;
                    }
                    WxShareUtils.shareText(type, text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 下载图片功能
         */
        bridgeWebView.registerHandler("downloadImg", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                LogUtils.i("share=", "下载图片---------->" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // downImg does network and file work, so it runs on a new thread rather than
                    // on the thread that called the handler.
                    final String urlImg = jsonObject.getString("url");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downImg(urlImg);
                        }
                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        /**
         * 打开视频拍摄
         */
        bridgeWebView.registerHandler("videoRecord", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                LogUtils.i("uploadVideo=", "上传视频-------->" + s);
                // Replies with the payload immediately and opens the camera through the activity
                // held in MainApplication, not through this fragment's host.
                callBackFunction.onCallBack(s);
                /** 跳转到视频界面 */
                CameraActivity.lanuchForPhoto(MainApplication.activity);

            }
        });

        /**
         * 保存视频到本地
         */
        bridgeWebView.registerHandler("videoDownload", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The "1" reply goes out before the payload is parsed, so the page is acknowledged
                // whatever the outcome. The real result reaches the user only as a toast.
                callBackFunction.onCallBack("1");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    LogUtils.i("download=", "url--->" + s.toString());
                    final String urlDown = jsonObject.getString("videoUrl");
                    if (TextUtils.isEmpty(urlDown)) {
                        toastUtil(getActivity(), getString(R.string.download_fail));
                    } else {
                        // The progress dialog is shown here, and each of videoDownload's three
                        // outcomes (saved, already present, failed) posts a runnable that hides
                        // it.
                        showProgress(getActivity(), getString(R.string.video_downloading));
                        LogUtils.i("download=", "视频下载中。。。。" + urlDown);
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

        /**
         * 跳转到webview下
         */
        bridgeWebView.registerHandler("goToWebview", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // Resolves relative URLs the same way createNewWebView does but does not add rn=1.
                // A same-host URL replaces the current page in this web view, and anything else
                // opens externally. Exceptions are swallowed.
                LogUtils.i("webview=", "跳转webview-------->" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String url = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            if (bridgeWebView != null) {
                                if (!TextUtils.isEmpty(bridgeWebView.getUrl())) {
                                    URL baseUrl = new URL(bridgeWebView.getUrl());
                                    URL nextUrl = new URL(baseUrl, url);
                                    url = nextUrl.toURI().toString();
                                }
                            }
                        }
                    }
                    if (isSameHost(url, loadUrl)) {
                        bridgeWebView.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {

                }
            }
        });

        /**
         * 登录连接认证
         */
        bridgeWebView.registerHandler("goToLogin", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    // All four stored credentials must be non-empty to count as logged in. If any
                    // one is missing, LoginActivity opens with MainActivity recorded as the screen
                    // to return to; otherwise the credentials go straight to the page.
                    String uid = storeHelper.getString("uid");
                    String accessJwt = storeHelper.getString("accessJwt");
                    String userKey = storeHelper.getString("userKey");
                    String accountToken = storeHelper.getString("accountToken");
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessJwt) || TextUtils.isEmpty(userKey) || TextUtils.isEmpty(accountToken)) {
                        MainApplication.sourceActivityToLoginClazz = MainActivity.class;
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        callH5LoginResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        /**
         * 跳转到红人榜
         */
        bridgeWebView.registerHandler("rankingList", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                callBackFunction.onCallBack(s);
                // Only the uid is checked here, which is looser than goToLogin's four-field check.
                if (!TextUtils.isEmpty(getUid())) {
                    startActivity(new Intent(getActivity(), RedListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
    }

    /**
     * Runs on the worker thread started by the videoDownload handler. Only HTTP 200 continues; any
     * other status throws into the failure branch. An existing file at the target path is reported
     * as already downloaded without being read again. Every result toast is posted to the main
     * looper 2000 ms later, and the media-scan broadcast in finally is sent on every path.
     */
    public void videoDownload(String urlString) {
        LogUtils.i("download=", "url--->" + urlString);
        final String SavePath = FileUtils.getDownloadVideoFile(getActivity(), urlString);
        URL url = null;
        File file = new File(SavePath);
        try {
            url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, to 3000 ms; no read timeout is set here.
            connection.setConnectTimeout(3000);
            int code = connection.getResponseCode();
            if (code == 200) {
                // The file is created before streaming, and a failed stream deletes it. Without
                // that delete, the partial file would be taken for a finished download next time,
                // because an existing file counts as success.
                if (!file.exists()) {
                    file.createNewFile();
                    InputStream in = null;
                    FileOutputStream fos = null;
                    try {
                        in = connection.getInputStream();
                        fos = new FileOutputStream(file);
                        // Copies through a 1024-byte buffer until read returns -1 at the end of
                        // the stream.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = in.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (Exception ex) {
                        // Removes the partial file and closes whichever streams were opened, then
                        // rethrows so the outer catch shows the failure toast.
                        file.delete();
                        if (in != null) in.close();
                        if (fos != null) fos.close();
                        throw ex;
                    }
                    LogUtils.i("download=", "downloadSuccess-->" + SavePath);
                    //下载成功
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(getActivity());
                            toastUtil(getActivity(), getString(R.string.video_download_finish) + SavePath);
                        }
                    }, 2000);
                    in.close();
                    fos.close();
                } else {
                    //如果已经存在该文件，下载成功
                    LogUtils.i("download=", "downloadFail-->视频已存在");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(getActivity());
                            toastUtil(getActivity(), getString(R.string.video_downloaded) + SavePath);
                        }
                    }, 2000);
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            LogUtils.i("download=", "下载失败---->" + e.toString());
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress(getActivity());
                    toastUtil(getActivity(), getString(R.string.download_fail));
                }
            }, 2000);
        } finally {
            LogUtils.i("download=", "发送到系统视频里");
            // finally runs after failures as well, so the scan broadcast for SavePath is sent
            // whether or not the file was written.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + SavePath)));
        }
    }

    /**
     * 分享图片
     */
    public void sharePic(final String type, final String url) {
        // new Handler() binds to the looper of the thread that calls sharePic, so the share
        // request is built on that thread; the caller must have a looper. The worker thread only
        // fetches and decodes the image.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bmp = (Bitmap) msg.obj;
                // A null bitmap means decoding failed, and nothing is shared. An IOException in
                // the worker sends no message at all, so the page gets no share in either case.
                if (bmp == null) return;
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg1 = new WXMediaMessage();
                msg1.mediaObject = imgObj;
                // The thumbnail is scaled to 120 by 120 whatever the source aspect ratio.
                // bmpToByteArray then encodes it as PNG and recycles it.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                bmp.recycle();
                msg1.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is "img" followed by the current millisecond clock.
                req.transaction = buildTransaction("img");
                req.message = msg1;
                // Only the exact value "wechat" targets a chat session. Any other value, including
                // an empty one, posts to the timeline.
                if ("wechat".equals(type)) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                MainApplication.iwxapi.sendReq(req);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL imageUrl = null;
                try {
                    imageUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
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
    public void shareWebpage(final String type, final String url, final String title, final String des, final String icon) {
        // Without an icon the link is shared at once with no thumbnail. With an icon, the image is
        // fetched on a worker thread and the share runs on the calling thread's looper through
        // handlerShareWeb. Unlike sharePic, every failure still triggers the share with a null
        // bitmap.
        Log.i("share=", "分享链接区分-------->" + type + ",  " + url + ",  " + title + ",  " + des + ",  " + icon + ",  ");
        if (TextUtils.isEmpty(icon)) {
            shareWebpagePub(type, url, title, des, null);
        } else {
            final Handler handlerShareWeb = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bitmap bitmap = (Bitmap) msg.obj;
                    shareWebpagePub(type, url, title, des, bitmap);
                }
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    URL imageUrl = null;
                    try {
                        imageUrl = new URL(icon);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        // An empty Message carries a null obj, which makes shareWebpagePub send
                        // the link without a thumbnail.
                        handlerShareWeb.sendMessage(new Message());
                        return;
                    }
                    try {
                        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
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
     * 分享链接公用
     */
    public void shareWebpagePub(String type, String url, String title, String des, Bitmap bmp) {
        // Builds and sends a webpage share request. The scene rule is the same as sharePic's: only
        // "wechat" targets a chat session.
        Log.i("share=", "分享链接区分icon-------->" + type + ",  " + url + ",  " + title + ",  " + des + ",  " + bmp + ",  ");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (TextUtils.isEmpty(title)) {
            // An empty or null title is replaced by a fixed placeholder so the request always
            // carries a title.
            msg.title = "标题";
        } else {
            msg.title = title;
        }
        msg.description = des;
        if (bmp == null) {
            msg.thumbData = null;
        } else {
            // Any failure while scaling or encoding only drops the thumbnail, and the share is
            // still sent.
            try {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            } catch (Exception e) {
                msg.thumbData = null;
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if ("wechat".equals(type)) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        MainApplication.iwxapi.sendReq(req);
    }

    /**
     * 点击事件默认下载到该目录
     */
    public void downImg(String url) {
        Log.i("downloadImg=", "要下载的图片----->" + url);
        Bitmap bitmap = GetImageInputStream(url);
        // ECLAIR_MR1 is API 7, and DIRECTORY_PICTURES exists from API 8. So API 8 and later save
        // to Pictures/TSTImg/, while older devices use DCIM/TSTImg/.
        String savePath = Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/TSTImg/" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/TSTImg/";
        String myJpgPath = SavaImage(bitmap, savePath, url);
        // An empty path from SavaImage is how failure is signalled.
        toastUtil(getActivity(), TextUtils.isEmpty(myJpgPath) ? getString(R.string.download_fail) : getString(R.string.img_download_to) + myJpgPath);
    }

    /**
     * Uses a 6000 ms connect timeout with caching turned off. It returns null on any exception or
     * when the data cannot be decoded as an image.
     */
    public Bitmap GetImageInputStream(String imageurl) {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public String SavaImage(Bitmap bmp, String savePath, String url) {
        String filename = suffixUrl(url);
        String myJpgPath = savePath + filename;
        File file = new File(myJpgPath);
        try {
            // mkdir creates only the last directory level, so the public directory above it must
            // already exist.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
                URL urlBean = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlBean.openConnection();
                connection.setConnectTimeout(3000);
                int code = connection.getResponseCode();
                if (code == 200) {
                    InputStream in = null;
                    FileOutputStream fos = null;
                    try {
                        in = connection.getInputStream();
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (Exception ex) {
                        if (fos != null) fos.close();
                        if (in != null) in.close();
                        throw ex;
                    }
                    fos.close();
                    in.close();
                    LogUtils.i("downloadImg", "success");
                } else {
                    // A status other than 200 goes to the catch, which deletes the freshly created
                    // empty file.
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            LogUtils.i("downloadImg=", "error---->" + e.toString());
            file.delete();
            myJpgPath = "";
        } finally {
            Log.i("downloadImg=", "发送广播到到系统相册");
            // The media-scan broadcast is sent only when a path survived, so failed downloads are
            // not announced.
            if (!TextUtils.isEmpty(myJpgPath)) getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + myJpgPath)));
        }
        return myJpgPath;
    }

    /**
     * Fetches and decodes an image on the calling thread with no timeout set, returning null when
     * an IOException occurs. It must not run on the main thread, where Android rejects network
     * calls.
     */
    public Bitmap returnBitMap(final String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. When needRecycle is true, the
     * caller must not touch bmp afterwards, because it is recycled right after encoding.
     */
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

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond clock; otherwise the type is used as a prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 上传完视频后的path返回给h5页面
     */
    public static void uploadVideo(String path) {
        Map<String, String> map = new HashMap<>();
        map.put("path", path);
        String data = new Gson().toJson(map);
        LogUtils.i("uploadVideo=", "传给H5的path------>" + path + "==" + data);
        if (bridgeWebView == null) {
            return;
        }
        bridgeWebView.callHandler("videoPath", data, new CallBackFunction() {
            public void onCallBack(String data) {
            }
        });
    }

    public static String suffixUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("/");
            LogUtils.i("download=", "fileName--->" + split[split.length - 1]);
            return split[split.length - 1];
        }
        return "default.mp4";
    }

    /**
     * 跳转页面
     */
    public void goToRn(String pageType) {
        Log.i("weburl=", "h5传过来的参数---->" + pageType);
        storeHelper.setString("checkBtn", pageType);
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    /**
     * Spaces are removed before matching, so "a?navigator = 1" returns true. The match is by
     * substring, so "navigator=10" also returns true.
     */
    public boolean isOther(String url) {
        boolean isOther = false;
        try {
            if (!TextUtils.isEmpty(url) && url.replace(" ", "").contains("navigator=1")) {
                isOther = true;
            }
        } catch (Exception e) {

        }
        return isOther;
    }

    /**
     * 增加该页面公共参数
     */
    public String completeUrl(String url) {
        String uid = getUid();
        String userKey = getUserKey();
        String community = storeHelper.getString("community");
        if (!TextUtils.isEmpty(community)) {
            url = community;
        }
        LogUtils.i("webview=", "无参url----->" + url);
        // A "?" at index 0 is treated as no query, so a new "?" is started.
        if (url.indexOf("?") > 0) {
            // uid is sent twice, as uid and appid, and userKey is sent twice, as userKey and uuid.
            url += "&uid=" + uid + "&userKey=" + userKey + "&accountToken=" + getAccoutnToken() + "&isabroad=" + getIsabroad() +
                    "&appVersion=" + getVersionCode() + "&versionString=" + getVersionName() + "&uuid=" + userKey + "&appid=" + uid + "&isNative=1";
        } else {
            url += "?uid=" + uid + "&userKey=" + userKey + "&accountToken=" + getAccoutnToken() + "&isabroad=" + getIsabroad() +
                    "&appVersion=" + getVersionCode() + "&versionString=" + getVersionName() + "&uuid=" + userKey + "&appid=" + uid + "&isNative=1";
        }
        LogUtils.d("webview=", "url----->" + url);
        // nativeRefresh=1 anywhere in the final URL, including the stored override's own query,
        // turns the pull gesture on; otherwise it stays off.
        if (url.contains("nativeRefresh=1")) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }
        return url;
    }

    /**
     * Reloads the original loadUrl rather than the page that failed. The error layout stays
     * visible until a load finishes without an error flag pending.
     */
    public void errorRefresh() {
        if (!TextUtils.isEmpty(loadUrl) && bridgeWebView != null) {
            bridgeWebView.loadUrl(loadUrl);
        }
    }

    /**
     * 登录后调用h5来获取用户登录信息;
     */
    @Subscribe
    public void onEventMainThread(CallH5 data) {
        callH5LoginResult();
    }

    /**
     * Sends uid, token (from accountToken), userkey and accessJwt as JSON to the page's
     * "userStatusOnChange" handler and ignores the reply. Any exception, such as a null web view,
     * is logged and dropped.
     */
    public void callH5LoginResult() {
        LogUtils.i("callH5LoginResult=", "callH5LoginResult:  ");
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uid", storeHelper.getString("uid"));
            map.put("token", storeHelper.getString("accountToken"));
            map.put("userkey", storeHelper.getString("userKey"));
            map.put("accessJwt", storeHelper.getString("accessJwt"));
            String data = new Gson().toJson(map);
            bridgeWebView.callHandler("userStatusOnChange", data, new CallBackFunction() {
                public void onCallBack(String data) {

                }
            });
        } catch (Exception e) {
            LogUtils.i("callH5LoginResult=", "callH5LoginResult:  fail " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (view != null && bridgeWebView == view.findViewById(R.id.bridgeWebView)) {
            bridgeWebView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult yields null when the picker is cancelled, which tells the page that
                // no file was chosen.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // Below API 21 a cancelled or empty result is reported as null.
            Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            toastUtil(getActivity(), "Failed to Upload Image");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_now_text:
                errorRefresh();
                break;

            default:
                break;
        }
    }

    /**
     * Pull-to-refresh reports success and stops the animation after 2000 ms, and reloads loadUrl
     * after the same delay. The reload target is the original URL, not the page currently shown.
     */
    class OnRefresh implements OnRefreshListener {
        @Override
        public void onRefresh(final RefreshLayout refreshlayout) {
            refreshlayout.finishRefresh(2000, true);//传入false表示刷新失败
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(loadUrl) && bridgeWebView != null) {
                        bridgeWebView.loadUrl(loadUrl);
                    }
                }
            }, 2000);
        }
    }
}
