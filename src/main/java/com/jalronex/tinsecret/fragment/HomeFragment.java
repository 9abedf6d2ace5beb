/*
 * Runs the app's home screen: a native header bar sits above a pull-to-refresh bridge WebView, and
 * the WebView loads the home page with the signed-in user's identity added as query parameters.
 * onCreateView sets up storage and EventBus, wires the views and the WebView through initView, and
 * asks the server for header styling. onResume recomputes the page host and reloads the page when
 * MainApplication.freshHome is set. The page calls native code through the named handlers in
 * registerHandler, which store data, open screens, share, download and answer through each
 * handler's callback. homeFragmentInstance and homeSettingData are public static, so other classes
 * can reach them and they outlive this instance.
 */
package com.jalronex.tinsecret.fragment;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.UdeskHelp;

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
import com.jalronex.tinsecret.activity.OfficialAlbumActivity;
import com.jalronex.tinsecret.activity.PosterOneActivity;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.activity.RedListActivity;
import com.jalronex.tinsecret.activity.SearchActivity;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.AnimUtil;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.base.ColorUtil;
import com.jalronex.tinsecret.base.DownloadManager;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.ScanJumpWebViewUtil;
import com.jalronex.tinsecret.base.StoreHelper;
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
import com.jalronex.tinsecret.chat.sdk.observable.IMUnreadCountObservable;
import com.jalronex.tinsecret.counterfeitScan.SunScanActivity;
import com.jalronex.tinsecret.counterfeitScan.TestScanningActivity;
import com.jalronex.tinsecret.customView.StoreHouseHeader;
import com.jalronex.tinsecret.ffmpeg.activity.VideoPlayApiActivity;
import com.jalronex.tinsecret.gsonResponse.AlertModal;
import com.jalronex.tinsecret.gsonResponse.CalendarListResponse;
import com.jalronex.tinsecret.gsonResponse.HomeSettingResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;
import com.jalronex.tinsecret.udesk.UdeskH5;
import com.jalronex.tinsecret.zxinglibrary.android.CaptureActivity;
import com.jalronex.tinsecret.zxinglibrary.bean.ZxingConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Log tag used by the permission-denied path and the isAppInstall handler; most other logging
     * goes through LogUtils with its own tags.
     */
    private static final String TAG = "HomeFragment";


    /**
     * Root of the inflated fragment_home layout; initView looks up every child view through it, so
     * it must be assigned before initView runs.
     */
    private View view;
    private LinearLayout search_layou;
    private ImageView top_scan_img, top_title_img, top_bg_img;
    private TextView top_calendar_text,refresh_now_text;
    /**
     * Static, so every HomeFragment instance shares one reference; each initView replaces it with
     * the web view from the newly inflated layout.
     */
    private static ProgressBridgeView bridgeWebView;
    private WebSettings webSettings;
    /**
     * Full home URL with the user's parameters, built by completeUrl. It is the page that
     * pull-to-refresh and errorRefresh reload, and the reference host for the isSameHost checks in
     * createNewWebView and goToWebview.
     */
    private String loadUrl = "";
    /**
     * Pending single-Uri callback from the openFileChooser overloads; onActivityResult answers it
     * under FILECHOOSER_RESULTCODE and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; onActivityResult answers it under
     * REQUEST_SELECT_FILE, and a new chooser request first answers any old one with null.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Request codes that onActivityResult uses to tell the file choosers apart from the QR scanner
     * result.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;
    private final static int REQUEST_SELECT_FILE = 100;
    private final static int REQUEST_CODE_SCAN = 111;
    /**
     * Last header settings received by getHomeSetDataF; assigned before the views are styled, so
     * it holds the data even when a later styling step fails.
     */
    public static HomeSettingResponse.DataBean homeSettingData;
    private TextView search_text;
    private ImageView search_img, top_calendar_img;
    private LinearLayout top_layout;
    private View vLine;
    /**
     * Activity captured in onCreateView; several bridge handlers use it as their Context instead
     * of calling getActivity().
     */
    public static Activity homeFragmentInstance;
    private LinearLayout error_layout;

    /**
     * Rows of the more-menu popup; showMoreMenu inflates fresh content and reassigns these fields
     * on each call.
     */
    private LinearLayout scan_layout, fake_layout, mdcx_layout, ppgs_layout, tt_layout, jy_layout, unread_system_layout;
    private PopupWindow mPopupWindow;
    private AnimUtil animUtil;
    /**
     * State for toggleBright: bgAlpha is the window alpha last applied, and bright records which
     * way the next animation runs, flipping when each animation ends.
     */
    private float bgAlpha = 1f;
    private boolean bright = false;
    /**
     * Set by getNoticeUnread from the server's unread flag; showMoreMenu reads it to show or hide
     * the unread row.
     */
    private boolean showPoint;
    private TextView unread_system;
    private View more_point_view;
    private View calander_point_view;
    private RelativeLayout calendar_rlayout;

    private String urlHome;
    /**
     * Set by both onReceivedError overloads and by the loadErrorView handler. onPageFinished
     * clears it without hiding the error layout, so an error shown during a load stays visible
     * after that load finishes.
     */
    private boolean webIsError = false;
    private CalendarListResponse CaListRes;
    /**
     * Eight-digit yyyyMMdd day key set by getCurrentCalendarShow; showCalendar stores "1" under it
     * in StoreHelper to mark that day's calendar as seen.
     */
    private static String paramsDay = "";
    public static String shareType = "";
    private ImageView more_img;
    private RelativeLayout scan_rlayout, more_rlayout;

    /**
     * Host part of the home URL, computed in onResume and handed to the page by the getStoreHost
     * handler.
     */
    private String hostStr = "";
    private SmartRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // StoreHelper must exist before initView, because completeUrl reads the home URL and
        // credentials from it while the view is built.
        storeHelper = new StoreHelper(getActivity());
        view = inflater.inflate(R.layout.fragment_home, container, false);
        LogUtils.i("main=", "onCreate Theme: " + storeHelper.getString("theme"));
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // re-created view from failing; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Taken before initView so the bridge handlers registered there already find a Context in
        // homeFragmentInstance.
        homeFragmentInstance = getActivity();

        // The progress shown here is hidden by onPageFinished or by either onReceivedError
        // overload once the first load settles.
        showProgress(getActivity());
        initView();
        getHomeSetDataF();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("main=", "onResume");
        // Stored home URL wins; the UrlUtils default is used only when nothing is stored, the same
        // rule completeUrl applies.
        urlHome = storeHelper.getString("appHomepage");
        if (TextUtils.isEmpty(urlHome)) {
            urlHome = UrlUtils.appHomepage;
        }
        
        
        if (urlHome.contains("/")) {
            int hostEnd = getPosition(urlHome, 3) - 1;
            hostStr = urlHome.substring(getPosition(urlHome, 2), hostEnd >= getPosition(urlHome, 2) ? hostEnd : urlHome.length());
        }

        // One-shot reload request: the flag is cleared before reloading, so later resumes do not
        // reload again until something sets it once more.
        if (MainApplication.freshHome) {
            MainApplication.freshHome = false;
            // The URL is rebuilt rather than reused, so credentials changed since the last load
            // (for example after signing in) are picked up.
            loadUrl = completeUrl();
            if (!TextUtils.isEmpty(loadUrl) && bridgeWebView != null) {
                bridgeWebView.loadUrl(loadUrl);
            }
        }


        // The unread check runs only for a signed-in user; any exception while sending the request
        // is swallowed, leaving showPoint as it was.
        if (!TextUtils.isEmpty(getUid())) {
            try {
                getNoticeUnread();
            } catch (Exception e) {

            }
        }
    }



    private void initCalendar() {
        try {
            // "dd" gives the two-digit day of the month, so the fifth shows as "05".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
            String dateTimeStr = dateFormat.format(new Date());
            top_calendar_text.setText(dateTimeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches calendar entries for today unless today is already marked as seen; the parsed reply
     * is only stored in CaListRes.
     */
    public void getCurrentCalendarShow() {
        final RequestParams params = new RequestParams();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        paramsDay = df.format(date);
        LogUtils.i("calendar=", "paramsDay----->" + paramsDay);
        // showCalendar writes "1" under the same day key, so once the calendar screen has been
        // opened today no further request is made until the date changes.
        boolean showCalander = "1".equals(storeHelper.getString(paramsDay)) ? true : false;
        if (!showCalander) {
            params.put("day", paramsDay);
            CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetCalendarList, params, getActivity()), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    LogUtils.i("calendar=", "daySuccess----->" + responseObj.toString());
                    // The response object is turned back into a JSON string and parsed with Gson;
                    // a failed request leaves CaListRes unchanged.
                    CaListRes = new Gson().fromJson(responseObj.toString(), CalendarListResponse.class);
                }

                @Override
                public void onFailure(Object responseObj) {
                    LogUtils.i("calendar=", "dayFail----->" + responseObj.toString());
                }
            })));
        }
    }

    /**
     * Fetches header styling from the server and applies each part only when the reply supplies
     * it, so missing fields keep the layout's defaults and the placeholders given to Glide.
     */
    public void getHomeSetDataF() {
        RequestParams params = new RequestParams();

        // Sent with empty parameters; CommonRequest receives the activity alongside the URL.
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.HomeSetting, params, getActivity()), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A reply that arrives after the user left finds no activity to show it in.
                if (!isAdded()) {
                    return;
                }
                LogUtils.i("homeSetting=", "success: " + responseObj.toString());
                HomeSettingResponse homeSettingResponse = new Gson().fromJson(responseObj.toString(), HomeSettingResponse.class);
                homeSettingData = homeSettingResponse.getData();
                // Image fields are URLs loaded by Glide with centerCrop; each placeholder shows
                // until the remote image arrives and remains if it fails.
                if (!TextUtils.isEmpty(homeSettingResponse.getData().getTopScan())) {
                    GlideUtils.loadImageView(getActivity(), homeSettingResponse.getData().getTopScan(), GlideUtils.requestOptions().placeholder(R.drawable.scan_image).centerCrop(), top_scan_img);
                }
                if (!TextUtils.isEmpty(homeSettingResponse.getData().getTopCenterImg())) {
                    GlideUtils.loadImageView(getActivity(), homeSettingResponse.getData().getTopCenterImg(), GlideUtils.requestOptions().placeholder(R.drawable.home_title).centerCrop(), top_title_img);
                }
                if (!TextUtils.isEmpty(homeSettingResponse.getData().getTopNotifyBar())) {
                    GlideUtils.loadImageView(getActivity(), homeSettingResponse.getData().getTopNotifyBar(), GlideUtils.requestOptions().placeholder(R.drawable.mail_image).centerCrop(), more_img);
                }
                if (!TextUtils.isEmpty(homeSettingResponse.getData().getTopBackground())) {
                    // topBackgroundType "color" means topBackground holds a color string for
                    // Color.parseColor, which takes forms like #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException on anything else; every other type treats
                    // topBackground as an image URL for top_bg_img.
                    if ("color".equals(homeSettingResponse.getData().getTopBackgroundType())) {
                        int color = Color.parseColor(homeSettingResponse.getData().getTopBackground());
                        top_layout.setBackgroundColor(color);
                        // The divider under the header is shown only on a light background color;
                        // a dark color hides it.
                        if (ColorUtil.isLightColor(color)) {
                            vLine.setVisibility(View.VISIBLE);
                        } else {
                            vLine.setVisibility(View.GONE);
                        }
                    } else {
                        GlideUtils.loadImageView(getActivity(), homeSettingResponse.getData().getTopBackground(), GlideUtils.requestOptions().centerCrop(), top_bg_img);
                    }
                }
                if (homeSettingResponse.getData().getTopSearch() != null) {
                    HomeSettingResponse.DataBean.TopSearchBean topSearch = homeSettingResponse.getData().getTopSearch();
                    if (!TextUtils.isEmpty(topSearch.getBackground())) {

                        // Rounded search box: corner radius of 14 dp converted to pixels, filled
                        // with the server's background color.
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setCornerRadius(Dp2Px(getActivity(), 14));
                        drawable.setColor(Color.parseColor(topSearch.getBackground()));
                        search_layou.setBackground(drawable);
                    }
                    if (!TextUtils.isEmpty(topSearch.getFontColor())) {
                        search_text.setHintTextColor(Color.parseColor(topSearch.getFontColor()));
                    }
                    if (!TextUtils.isEmpty(topSearch.getIcon())) {
                        GlideUtils.loadImageView(getActivity(), topSearch.getIcon(), GlideUtils.requestOptions().placeholder(R.drawable.search_black).centerCrop(), search_img);
                    }

                }
                if (!TextUtils.isEmpty(homeSettingResponse.getData().getTopNotifyDot())) {
                    // One 3 dp rounded drawable in the server's dot color is set on both the mail
                    // dot and the calendar dot, so the two always match.
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(Dp2Px(getActivity(), 3));
                    drawable.setColor(Color.parseColor(homeSettingResponse.getData().getTopNotifyDot()));
                    more_point_view.setBackground(drawable);
                    calander_point_view.setBackground(drawable);
                }

            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("homeSetting=", "fail: " + responseObj.toString());
            }
        })));

    }

    /**
     * Binds the header views, sets up pull-to-refresh and the popup, then configures the bridge
     * WebView, registers its handlers and starts the first load; the WebView and Chrome clients
     * are attached after loadUrl is called.
     */
    public void initView() {
        top_layout = view.findViewById(R.id.top_layout);
        top_calendar_img = view.findViewById(R.id.top_calendar_img);
        top_scan_img = view.findViewById(R.id.top_scan_img);
        scan_rlayout = view.findViewById(R.id.scan_rlayout);
        scan_rlayout.setOnClickListener(this);
        top_title_img = view.findViewById(R.id.top_title_img);
        top_bg_img = view.findViewById(R.id.top_bg_img);
        top_calendar_text = view.findViewById(R.id.top_calendar_text);
        search_text = view.findViewById(R.id.search_text);
        search_img = view.findViewById(R.id.search_img);
        vLine = view.findViewById(R.id.vLine);
        search_layou = view.findViewById(R.id.search_layou);
        error_layout = view.findViewById(R.id.error_layout);
        refresh_now_text = view.findViewById(R.id.refresh_now_text);
        refresh_now_text.setOnClickListener(this);

        search_layou.setOnClickListener(this);

        refreshLayout =  view.findViewById(R.id.refreshLayout);
        // Load-more is off; whether pull-to-refresh is enabled is decided later by completeUrl
        // from the URL's nativeRefresh parameter.
        refreshLayout.setRefreshHeader(new StoreHouseHeader(getActivity(), 10));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefresh());

        // Created once and reused; showMoreMenu only swaps its content view each time.
        mPopupWindow = new PopupWindow(getActivity());
        animUtil = new AnimUtil();

        more_rlayout = view.findViewById(R.id.more_rlayout);
        more_rlayout.setOnClickListener(this);
        more_img = view.findViewById(R.id.more_img);
        more_point_view = view.findViewById(R.id.more_point_view);
        calander_point_view = view.findViewById(R.id.calander_point_view);

        calendar_rlayout = view.findViewById(R.id.calendar_rlayout);
        calendar_rlayout.setOnClickListener(this);

        bridgeWebView = view.findViewById(R.id.bridgeWebView);
        webSettings = bridgeWebView.getSettings();
        // The page sees the app's version name in its user agent as a " VersionString/<name>"
        // suffix added to the WebView's default string.
        String userAgent = webSettings.getUserAgentString();
        userAgent += " VersionString/" + getVersionName();
        webSettings.setUserAgentString(userAgent);

        LogUtils.i("userAgent", "userAgent: " + webSettings.getUserAgentString());
        // Lets page media start without a user tap; JavaScript and DOM storage are required by the
        // bridge page and its local storage use.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Compatibility mode lets an HTTPS page load some HTTP content such as images; the setting
        // exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setAppCacheEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Handlers are registered before the first load, so calls the page makes while loading
        // find them already in place.
        registerHandler();
        // completeUrl calls refreshLayout.setEnableRefresh, so refreshLayout must already be found
        // above.
        loadUrl = completeUrl();
        bridgeWebView.loadUrl(loadUrl);
        bridgeWebView.setDrawingCacheEnabled(true);
        bridgeWebView.buildDrawingCache();
        bridgeWebView.buildLayer();
        // Each override calls super first to keep the CustomerBridgeWebViewClient behaviour and
        // then adds the error-layout switching.
        bridgeWebView.setWebViewClient(new CustomerBridgeWebViewClient(bridgeWebView) {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            // If an error was flagged during this load, the flag is cleared and the error layout
            // stays; otherwise the error layout is hidden and the page shown.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress(getActivity());
                LogUtils.i("webview=", "onPageFinished");
                if (webIsError) {
                    webIsError = false;
                } else {
                    error_layout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                hideProgress(getActivity());
            }

            // Legacy error callback. On API 23 and later it only flags the error and hides
            // progress, leaving the layout switch to the request-based overload, which can tell
            // main-frame failures apart.
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                hideProgress(getActivity());
                LogUtils.i("webview=", "webError1111111");
                webIsError = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }

                error_layout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                hideProgress(getActivity());
                LogUtils.i("webview=", "webError222222");
                webIsError = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (webResourceRequest.isForMainFrame()) {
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
                // Forwards progress from 0 to 100 to the progress bar built into
                // ProgressBridgeView; the null check covers callbacks that arrive after the field
                // is gone.
                if (bridgeWebView != null) {
                    bridgeWebView.progressChange(newProgress);
                }
                super.onProgressChanged(view, newProgress);
                LogUtils.i("progress=", "progress: " + newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // WebView expects every file-chooser callback to be answered once, so an
                // unanswered earlier request gets null before the new one replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // The intent comes from the page's accept types and options; the choice returns
                // through onActivityResult under REQUEST_SELECT_FILE.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // Returning false after clearing the callback tells WebView the chooser did
                    // not open and that this callback will never be invoked.
                    uploadMessage = null;
                    toastUtil(getActivity(), "Cannot Open File Chooser");
                    return false;
                }
                return true;
            }

            // These openFileChooser overloads are not in the public WebChromeClient API; older
            // WebViews look them up by signature. Each one records the single-Uri callback and
            // opens a chooser for images only, whatever accept type was requested.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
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
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
        });
    }

    /**
     * Registers every named handler the page can call. Each receives the page's data string,
     * usually JSON, and replies through function.onCallBack. In handlers wrapped in try/catch, a
     * parse or launch failure skips the reply, so the page's callback is never called.
     */
    public void registerHandler() {

        bridgeWebView.registerHandler("setLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // setDataFromH5 stores the page's data and returns the string sent back as the
                    // reply.
                    String str = setDataFromH5(data);
                    LogUtils.i("DataFromH5=", "回调str: " + str);
                    function.onCallBack(str);
                } catch (Exception e) {
                    LogUtils.i("DataFromH5=", "exception: " + e.toString());
                }
            }
        });
        bridgeWebView.registerHandler("getLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Reply is whatever getDataFromH5 returns for the requested key data.
                    String str = getDataFromH5(data);
                    function.onCallBack(str);
                } catch (Exception e) {
                }

            }
        });

        bridgeWebView.registerHandler("getStoreHost", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // hostStr stays empty until onResume has derived it from the home URL, so a
                    // call made before then gets the store host for an empty value.
                    String str = getStoreHost(hostStr);
                    function.onCallBack(str);
                } catch (Exception e) {
                }
            }
        });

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

        // mainCommercial "1" opens UdeskHelp chat with the full credential set; "0" opens UdeskH5
        // only when euid is non-empty; any other value opens nothing. The reply is sent in all
        // three cases, and every field defaults to an empty string when absent.
        bridgeWebView.registerHandler("contactService", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String mainCommercial = "";
                    String orderTitle = "";
                    String euid = "";
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("mainCommercial")) {
                        mainCommercial = jsonObject.getString("mainCommercial");
                    }
                    if (jsonObject.has("orderTitle")) {
                        orderTitle = jsonObject.getString("orderTitle");
                    }
                    if (jsonObject.has("euid")) {
                        euid = jsonObject.getString("euid");
                    }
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

        // One-shot flag: the first call after "showEncourage" is stored as "1" replies "1" and
        // resets it to "0", so later calls reply "0".
        bridgeWebView.registerHandler("getUserFirstLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("homeShow=", "showEncourage: " + storeHelper.getString("showEncourage"));
                    boolean showDialog = "1".equals(storeHelper.getString("showEncourage")) ? true : false;
                    if (showDialog) {
                        function.onCallBack("1");
                        storeHelper.setString("showEncourage", "0");
                    } else {
                        function.onCallBack("0");
                    }
                } catch (Exception e) {

                }
            }
        });

        // Setting webIsError here means the next onPageFinished keeps the error layout instead of
        // hiding it.
        bridgeWebView.registerHandler("loadErrorView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("homeShow=", "error");
                    webIsError = true;
                    error_layout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    function.onCallBack("loadErrorView");
                } catch (Exception e) {

                }
            }
        });

        // Opens a link from the page. Relative URLs are resolved against the current page, so
        // "c.html" on …/a/b.html becomes …/a/c.html. Then rn=1 is added: with a '?' after position
        // 0 it appends "&rn=1" unless rn=1 is already there, otherwise "?rn=1". Same-host links
        // open in PubWebViewActivity; others go to the system as ACTION_VIEW.
        bridgeWebView.registerHandler("createNewWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("gotoWebview=", "首页跳转链接-------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws when "url" is absent, which skips the reply; an empty url
                    // skips the rewriting and goes straight to the host check.
                    String url = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            if (bridgeWebView != null && !TextUtils.isEmpty(bridgeWebView.getUrl())) {
                                URL urlA = new URL(bridgeWebView.getUrl());
                                URL urlB = new URL(urlA, url);
                                URI uri = urlB.toURI();
                                url = uri.toString();
                            }
                        }
                        if (url.indexOf("?") > 0) {
                            if (!url.contains("rn=1")) {
                                url = url + "&rn=1";
                            }
                        } else {
                            url = url + "?rn=1";
                        }

                    }
                    if (isSameHost(url, loadUrl)) {
                        Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
                        intent.putExtra("params", url);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    function.onCallBack("createNewWebView");
                } catch (Exception e) {
                }
            }
        });

        bridgeWebView.registerHandler("poster", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The reply is sent before the screen opens. The poster screen needs a signed-in
                // user; without a uid the login screen opens instead.
                function.onCallBack(data);
                if (!TextUtils.isEmpty(getUid())) {
                    startActivity(new Intent(getActivity(), PosterOneActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });

        bridgeWebView.registerHandler("rankingList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                if (!TextUtils.isEmpty(getUid())) {
                    startActivity(new Intent(getActivity(), RedListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });


        // goToRn stores the tab key and restarts MainActivity, so these four handlers differ only
        // in the key they pass.
        bridgeWebView.registerHandler("goToHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("home");
            }
        });

        bridgeWebView.registerHandler("goToMall", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
                // "storeOnline" is a page key for PubWebViewActivity, not a URL.
                intent.putExtra("params", "storeOnline");
                startActivity(intent);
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
                goToRn("smartSelect");
            }
        });

        bridgeWebView.registerHandler("goToMe", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                goToRn("me");
            }
        });

        // Stores the call source and share kind in shared state before sharing. All five fields
        // must be present: getString throws on any missing one, and the JSONException catch then
        // skips both the share and the reply.
        bridgeWebView.registerHandler("goToShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=", "分享链接-------->" + data);
                storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareWebpage";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("title");
                    String description = jsonObject.getString("description");
                    String image = jsonObject.getString("image");
                    WxShareUtils.shareLink(type, url, title, description, image);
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
                LogUtils.i("share=", "分享图片---------->" + data);
                // type and url must both be non-empty for the share to run, but the reply is sent
                // either way once parsing succeeds.
                MainApplication.WECHATTYPE = "shareImg";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String imgUrl = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(imgUrl)) {
                        WxShareUtils.shareImg(type, imgUrl);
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
                LogUtils.i("share=", "分享文字---------->" + data);
                MainApplication.WECHATTYPE = "shareText";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String content = jsonObject.getString("text");
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(content)) {
                        WxShareUtils.shareText(type, content);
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
                LogUtils.i("share=", "分享视频---------->" + data);
                MainApplication.WECHATTYPE = "shareVideo";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("title");
                    String desc = jsonObject.getString("description");
                    String imageUrl = jsonObject.getString("image");
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                        WxShareUtils.shareVideo(type, url, title, desc, imageUrl);
                    }
                    function.onCallBack("goToShareVideo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Asks for storage permission; only after it is granted does a worker thread run downImg,
        // since network access on the main thread throws. The reply goes out right after the
        // request, before any download finishes.
        bridgeWebView.registerHandler("downloadImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=", "下载图片---------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String urlImg = jsonObject.getString("url");
                    requirePermissionsStorage(HomeFragment.this, new PermissionsCallBack() {
                        @Override
                        public void callBack() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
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

        bridgeWebView.registerHandler("openMinProgram", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // "type" picks the WXMiniProgramObject build: "1" test, "2" preview, anything else
                // or absent is release; optString turns a missing userName into "", which skips
                // the launch but still replies.
                LogUtils.i("openMinProgram=", "app打开微信小程序---------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String userName = jsonObject.optString("userName");
                    String path = "";
                    if (jsonObject.has("path")) {
                        path = jsonObject.optString("path");
                    }
                    String eviVersion = "";
                    if (jsonObject.has("type")) {
                        eviVersion = jsonObject.optString("type");
                    }
                    int type = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                    if ("1".equals(eviVersion)) {
                        type = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                    } else if ("2".equals(eviVersion)) {
                        type = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                    }

                    if (!TextUtils.isEmpty(userName)) {
                        WxShareUtils.openMinProgram(userName, path, type);
                    }
                    function.onCallBack("openMinProgram");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Unlike openMinProgram this reads "username" in lower case and needs path, image and
        // title (getString throws otherwise); title is passed twice to shareMiniProg, in both of
        // its title and description positions.
        bridgeWebView.registerHandler("goToShareMiniProgramTST", new BridgeHandler() {
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("share=", "分享链接-------->" + data);
                storeHelper.setString("callfrom", "h5");
                MainApplication.WECHATTYPE = "shareMiniProgram";
                try {
                    JSONObject json = new JSONObject(data);
                    String userName = json.optString("username");
                    String path = json.getString("path");
                    String image = json.getString("image");
                    String title = json.getString("title");
                    String eviVersion = json.optString("type");

                    int type;
                    if ("1".equals(eviVersion)) {
                        type = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                    } else if ("2".equals(eviVersion)) {
                        type = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                    } else {
                        type = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                    }

                    if (!TextUtils.isEmpty(userName)) {
                        WxShareUtils.shareMiniProg(path, userName, image, title, title, type);
                    }
                    function.onCallBack("goToShareMiniProgramTST");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Replies with the page's own data, then starts the camera from MainApplication.activity
        // rather than this fragment's activity.
        bridgeWebView.registerHandler("videoRecord", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("uploadVideo=", "上传视频-------->" + data);
                function.onCallBack(data);
                CameraActivity.lanuchForPhoto(MainApplication.activity);
            }
        });


        // Replies "1" immediately. An empty videoUrl only toasts a failure; otherwise progress is
        // shown and videoDownload runs on a worker thread, and its delayed main-thread posts hide
        // the progress.
        bridgeWebView.registerHandler("videoDownload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Map<String, String> map = new HashMap<String, String>();
                function.onCallBack("1");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    LogUtils.i("download=", "url--->" + data.toString());
                    String urlDown = jsonObject.getString("videoUrl");
                    if (TextUtils.isEmpty(urlDown)) {
                        toastUtil(getActivity(), getString(R.string.download_fail));
                    } else {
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

        // Resolves relative URLs like createNewWebView but adds no rn=1; same-host links replace
        // the page in this WebView, others go to the system viewer.
        bridgeWebView.registerHandler("goToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("webview=", "跳转webview-------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            if (bridgeWebView != null && !TextUtils.isEmpty(bridgeWebView.getUrl())) {
                                URL urlA = new URL(bridgeWebView.getUrl());
                                URL urlB = new URL(urlA, url);
                                URI uri = urlB.toURI();
                                url = uri.toString();
                            }
                        }
                    }
                    if (isSameHost(url, loadUrl)) {
                        bridgeWebView.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    function.onCallBack("goToWebview");
                } catch (Exception e) {

                }
            }
        });

        bridgeWebView.registerHandler("officialAlbum", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                startActivity(new Intent(getActivity(), OfficialAlbumActivity.class));
                function.onCallBack("officialAlbum");
            }
        });


        // Any missing credential among uid, accessJwt, userKey and accountToken opens login, with
        // MainActivity recorded as the screen to return to; with all four present the page gets
        // the login state at once through callH5LoginResult.
        bridgeWebView.registerHandler("goToLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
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
                try {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    function.onCallBack("goToSearchScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("goToCalendarScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    CalendarEventActivity.startActivity(getActivity());
                    function.onCallBack("goToCalendarScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("copyToPasteboard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("copyToPasteboard=", "copyToPasteboard---------->" + data);
                    JSONObject json = new JSONObject(data);
                    String key = json.getString("key");
                    // Copies the page's "key" field to the clipboard; a missing key throws and
                    // skips the reply.
                    SystemUtils.SetClipboardData(key);
                    function.onCallBack("copyToPasteboard");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("getPasteboard", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    LogUtils.i("getPasteboard=", "getPasteboard---------->" + data);
                    // The reply is deferred until SystemUtils delivers the clipboard text through
                    // its callback.
                    SystemUtils.GetClipboardData(getActivity(), new SystemUtils.Fun() {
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


        // "urls" holds a JSON array as a string, parsed by Gson into String[]. The progress and
        // result handler names default to "downloadProgress" and "downloadResult" and are passed
        // with the web view to batchDownload under the "IMAGE_TYPE" tag.
        bridgeWebView.registerHandler("downloadImgs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    Gson gson = new Gson();
                    String[] urlImgs = gson.fromJson(jsonData.getString("urls"), String[].class);
                    String progress = jsonData.has("progressHandler") ? jsonData.getString("progressHandler") : "downloadProgress";
                    String resultHandler = jsonData.has("resultHandler") ? jsonData.getString("resultHandler") : "downloadResult";
                    DownloadManager.getInstance().batchDownload(getActivity(), "IMAGE_TYPE", urlImgs, progress, resultHandler, bridgeWebView);
                    function.onCallBack("downloadImgs");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("downloadVideos", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    Gson gson = new Gson();
                    String[] videoUrls = gson.fromJson(jsonData.getString("urls"), String[].class);
                    String progress = jsonData.has("progressHandler") ? jsonData.getString("progressHandler") : "downloadProgress";
                    String resultHandler = jsonData.has("resultHandler") ? jsonData.getString("resultHandler") : "downloadResult";
                    // Same flow as downloadImgs with the "VEDIO_TYPE" tag passed as given.
                    DownloadManager.getInstance().batchDownload(getActivity(), "VEDIO_TYPE", videoUrls, progress, resultHandler, bridgeWebView);
                    function.onCallBack("downloadVideos");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("enterChatRoom", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // roomId defaults to an empty string and checkAuth to "0" when the page leaves
                    // them out.
                    String roomId = jsonObject.has("roomId") ? jsonObject.getString("roomId") : "";
                    String checkAuth = jsonObject.has("checkAuth") ? jsonObject.getString("checkAuth") : "0";
                    ChatHelper.getInstance().enterChatRoom(getActivity(), roomId, getUid(), checkAuth);
                    function.onCallBack("enterChatRoom");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("enterChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // All five chat fields default to an empty string when absent, and ChatHelper
                    // receives them unchanged.
                    String chatType = jsonObject.has("chatType") ? jsonObject.getString("chatType") : "";
                    String chatId = jsonObject.has("chatId") ? jsonObject.getString("chatId") : "";
                    String chatName = jsonObject.has("chatName") ? jsonObject.getString("chatName") : "";
                    String memberCount = jsonObject.has("memberCount") ? jsonObject.getString("memberCount") : "";
                    String showAnnouncement = jsonObject.has("showAnnouncement") ? jsonObject.getString("showAnnouncement") : "";
                    ChatHelper.getInstance().enterChat(getActivity(), chatType, chatId, chatName, memberCount, showAnnouncement);
                    function.onCallBack("enterChat");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("presentPopView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("presentPopView=", "弹起popView---->" + data);
                try {
                    // The whole data string is parsed as an AlertModal. Each button or image tap
                    // calls back into the page by event name through callH5, separately from this
                    // handler's reply.
                    AlertModal alertModal = new Gson().fromJson(data, AlertModal.class);
                    DialogUtils.showWebViewDialog(getActivity(), alertModal, new AlertModal.Click() {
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

        bridgeWebView.registerHandler("removePopView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    DialogUtils.closeWebViewDialog();
                    function.onCallBack("removePopView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bridgeWebView.registerHandler("goToVideoEdit", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToVideoEdit=", "视频合并-------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // isVertical defaults to "1", so the editor opens in portrait unless the page
                    // sends another value.
                    String url = jsonObject.has("url") ? jsonObject.getString("url") : "";
                    String count = jsonObject.has("count") ? jsonObject.getString("count") : "";
                    String date = jsonObject.has("date") ? jsonObject.getString("date") : "";
                    String title = jsonObject.has("title") ? jsonObject.getString("title") : "";
                    String isPortrait = jsonObject.has("isVertical") ? jsonObject.getString("isVertical") : "1";
                    VideoPlayApiActivity.startActivity(getActivity(), "1".equals(isPortrait), url, count, date, title);
                    function.onCallBack("goToVideoEdit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("downloadBase64Img", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("downloadBase64Img=", "base64字符串转为图片-------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.has("url") ? jsonObject.getString("url") : "";
                    // The DownloadManager callbacks post their toasts with runOnUiThread; a
                    // success with a null file shows no toast.
                    DownloadManager.getInstance().saveBase64Img(getActivity(), url, new DownloadManager.CallBack() {
                        @Override
                        protected void onSuccess(final File file) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (file != null) {
                                        toastUtil(getActivity(), "图片下载到: " + file.getPath());
                                    }
                                }
                            });
                        }

                        @Override
                        protected void onFailure() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toastUtil(getActivity(), "图片下载失败，请稍后再试");
                                }
                            });
                        }
                    });
                    function.onCallBack("downloadBase64Img");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToSystemSharing", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                storeHelper.setString("callfrom", "h5");
                LogUtils.i("share=", "分享图片---------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Gson gson = new Gson();
                    String[] urls = gson.fromJson(jsonObject.getString("urls"), String[].class);
                    String content = jsonObject.getString("text");
                    // An empty or missing urls array skips sharing but still replies. Progress is
                    // shown on homeFragmentInstance and hidden in both success and failure
                    // callbacks.
                    if (urls != null && urls.length > 0) {
                        showProgress(homeFragmentInstance);
                        WxShareUtils.shareNativeImg(homeFragmentInstance, content, urls, new DownloadManager.CallBack() {
                            @Override
                            protected void onSuccess(File file) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress(homeFragmentInstance);
                                    }
                                });
                            }

                            @Override
                            protected void onFailure() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress(homeFragmentInstance);
                                        toastUtil(homeFragmentInstance, "分享失败");
                                    }
                                });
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
                LogUtils.i("share=", "分享图片---------->" + data);
                try {
                    // Only logs the data and replies.
                    function.onCallBack("goToTaoBuTingLive");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("goToTaoBuTingLiveFromActivity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("goToTaoBuTingLiveFromActivity=", "---------->" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = "";
                    // type is read but only the login check acts: without a uid the login screen
                    // opens with MainActivity recorded as the return screen; the reply is sent
                    // either way.
                    if (jsonObject.has("type")) {
                        type = jsonObject.optString("type");
                    }
                    if (TextUtils.isEmpty(getUid())) {
                        MainApplication.sourceActivityToLoginClazz = MainActivity.class;
                        HomeFragment.this.startActivity(new Intent(getContext(), LoginActivity.class));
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
                    boolean isOpen = SystemUtils.appSystemNoticeStatus(homeFragmentInstance);
                    // Reply is "1" when app notifications are enabled and "0" otherwise.
                    function.onCallBack(isOpen ? "1" : "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("goToNotificationPermissionSettings", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    SystemUtils.openSystemNotification(homeFragmentInstance);
                    function.onCallBack("goToNotificationPermissionSettings");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("goToCoinScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("goToCoinScreen=", "跳转到金币---------->" + data);
                    Intent intent = new Intent(homeFragmentInstance, MyCoinActivity.class);
                    startActivity(intent);
                    function.onCallBack("goToTingCoinPage");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("isAppInstall", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean installed = false;
                    // A missing or empty packageName replies "0" without checking.
                    if (jsonObject.has("packageName") && !TextUtils.isEmpty(jsonObject.getString("packageName"))) {
                        String packageName = jsonObject.getString("packageName");
                        installed = SystemUtils.isAppInstalled(homeFragmentInstance, packageName);
                    }
                    function.onCallBack(installed ? "1" : "0");
                    LogUtils.i("isAppInstall:" + (installed ? "1" : "0"));
                } catch (Exception e) {
                    Log.e(TAG, "isJTHYSInstall handler: ", e);
                }

            }
        });

        bridgeWebView.registerHandler("openAppBySchema", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("openAppBySchema=", "openAppBySchema---------->" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    String schema = jsonObject.getString("schema");
                    if (!TextUtils.isEmpty(schema)) {
                        // This one exact schema string gets "launch" appended before parsing;
                        // every other schema is used as given.
                        if("jtDoctor://".equals(schema)){
                            schema = schema+"launch";
                        }
                        // URI_INTENT_SCHEME lets the string carry a full intent. BROWSABLE is
                        // added and component and selector are cleared, so the system resolves the
                        // target from the intent's action, data and categories instead of an
                        // explicit class. NEW_TASK starts it in its own task.
                        Intent intent = Intent.parseUri(schema, Intent.URI_INTENT_SCHEME);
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

        bridgeWebView.registerHandler("openBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtils.i("openBrowser=", "openBrowser---------->" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        // Any non-empty url is handed to the system as ACTION_VIEW, without the
                        // same-host check the other link handlers use.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }


                    function.onCallBack("openBrowser");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs on a worker thread. The target path comes from FileUtils for this URL. Only HTTP 200
     * proceeds; any other code throws into the failure branch. An existing file is reported as
     * already downloaded without fetching. Every outcome posts to the main looper after 2000 ms to
     * hide progress and toast.
     */
    public void videoDownload(String urlDown) {
        LogUtils.i("download=", "url--->" + urlDown);
        final String downloadFile = FileUtils.getDownloadVideoFile(getActivity(), urlDown);
        File file = new File(downloadFile);
        try {
            URL url = new URL(urlDown);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3 * 1000);

            int code = connection.getResponseCode();
            if (code == 200) {
                if (!file.exists()) {
                    // The empty file is created first; if streaming fails, the catch deletes it so
                    // a partial file is not later taken as already downloaded.
                    file.createNewFile();
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = connection.getInputStream();
                        fileOutputStream = new FileOutputStream(file);



                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        while ((len = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                        }
                    } catch (Exception ex) {
                        file.delete();
                        if (inputStream != null) inputStream.close();
                        if (fileOutputStream != null) fileOutputStream.close();
                        throw ex;
                    }
                    LogUtils.i("download=", "downloadSuccess-->" + downloadFile);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            hideProgress(getActivity());
                            toastUtil(getActivity(), getString(R.string.video_download_finish) + downloadFile);
                        }
                    }, 2000);
                    inputStream.close();
                    fileOutputStream.close();
                } else {
                    LogUtils.i("download=", "downloadFail-->视频已存在");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            hideProgress(getActivity());
                            toastUtil(getActivity(), getString(R.string.video_downloaded) + downloadFile);
                        }
                    }, 2000);
                }

            } else {
                throw new Exception();
            }

        } catch (Exception e) {
            LogUtils.i("download=", "下载失败---->" + e.toString());
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    hideProgress(getActivity());
                    toastUtil(getActivity(), getString(R.string.download_fail));
                }
            }, 2000);

        } finally {
            LogUtils.i("download=", "发送到系统视频里");
            // Runs in finally, so the media scanner is told about the path even after a failure.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + downloadFile)));
        }
    }

    /**
     * Runs on a worker thread. Images go under a "TSTImg" folder in Pictures on API levels above
     * ECLAIR_MR1, otherwise under DCIM.
     */
    public void downImg(String url) {
        Log.i("downloadImg=", "要下载的图片----->" + url);
        String path;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/TSTImg/";
        } else {
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + "/TSTImg/";
        }
        final String finalStr = SavaImage(GetImageInputStream(url), path, url);
        // SavaImage returns the path even when saving failed, so success is judged by whether the
        // file exists; a copy already at that path also counts as saved.
        final boolean saved = new File(finalStr).exists();
        // The toast must run on the main thread because this method runs on a worker thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastUtil(getActivity(), saved ? "图片下载到: " + finalStr : "图片下载失败，请稍后再试");
            }
        });
    }

    /**
     * Returns null on any failure, including timeouts and responses that BitmapFactory cannot
     * decode; the connect timeout is 6 seconds.
     */
    public Bitmap GetImageInputStream(String imageurl) {
        URL url;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the image at imgUrl to path plus the URL's last segment. Only the last folder level
     * is created (mkdir, not mkdirs). An existing file is kept untouched. Non-200 responses and
     * stream failures delete the partial file and are logged. The path is returned in every case.
     */
    public String SavaImage(Bitmap bmp, String path, String imgUrl) {
        String fileName = suffixUrl(imgUrl);
        File file = new File(path + fileName);

        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url = new URL(imgUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(3 * 1000);

                    int code = connection.getResponseCode();
                    if (code == 200) {
                        inputStream = connection.getInputStream();
                        fileOutputStream = new FileOutputStream(file);
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        while ((len = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                        }
                        fileOutputStream.close();
                        inputStream.close();
                        LogUtils.i("downloadImg", "success");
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
            LogUtils.i("downloadImg=", "error---->" + e.toString());
        } finally {
            Log.i("downloadImg=", "发送广播到到系统相册");
            // In finally, so the gallery scan is broadcast for the path whether or not the file
            // was written.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + fileName)));
        }
        return path + fileName;

    }

    /**
     * Returns the last path segment: "…/a/b.jpg" gives "b.jpg", a query string stays attached
     * ("b.jpg?x=1"), and a trailing slash is ignored because split drops trailing empty parts, so
     * "a/b/" gives "b". An empty or null URL gives "default.mp4".
     */
    public static String suffixUrl(String url) {
        String fileName = "default.mp4";
        if (!TextUtils.isEmpty(url)) {
            String strArry[] = url.split("/");
            LogUtils.i("download=", "fileName--->" + strArry[strArry.length - 1]);
            return strArry[strArry.length - 1];
        }
        return fileName;
    }

    public void goToRn(String str) {
        Log.i("weburl=", "h5传过来的参数---->" + str);
        // MainActivity reads the "checkBtn" value from storage to choose its tab, so it must be
        // written before the activity starts.
        storeHelper.setString("checkBtn", str);
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    /**
     * Spaces are stripped, then the result is true only if the string contains "navigator=1";
     * empty or null input is false.
     */
    public boolean isOther(String str) {
        boolean isOther = false;
        try {
            if (!TextUtils.isEmpty(str)) {
                str = str.replace(" ", "");
                if (str.contains("navigator=1")) {
                    isOther = true;
                    return isOther;
                } else {
                    isOther = false;
                    return isOther;
                }
            }
        } catch (Exception e) {
            isOther = false;
        }
        return isOther;
    }

    /**
     * Appends the user parameters to the stored or default home URL. A '?' after position 0 joins
     * them with '&'; otherwise '?' starts the query, so "…/p" becomes "…/p?uid=…". userKey is sent
     * again as uuid and uid again as appid. Because nativeRefresh=1 is never appended here,
     * pull-to-refresh is enabled only when the stored URL itself carries it.
     */
    public String completeUrl() {
        String uid = getUid();
        String userKey = getUserKey();
        String url = storeHelper.getString("appHomepage");
        if (TextUtils.isEmpty(url)) {
            url = UrlUtils.appHomepage;
        }
        String loadUrl;
        LogUtils.i("webview=", "home无参url----->" + url);
        if (url.indexOf("?") > 0) {
            loadUrl = url + "&uid=" + uid + "&userKey=" + userKey + "&accountToken=" + getAccoutnToken() + "&isabroad=" + getIsabroad() + "&appVersion=" + getVersionCode() + "&versionString=" + getVersionName() + "&uuid=" + userKey + "&appid=" + uid + "&isNative=1&accessJwt=" + getAccessJwt();
        } else {
            loadUrl = url + "?uid=" + uid + "&userKey=" + userKey + "&accountToken=" + getAccoutnToken() + "&isabroad=" + getIsabroad() + "&appVersion=" + getVersionCode() + "&versionString=" + getVersionName() + "&uuid=" + userKey + "&appid=" + uid + "&isNative=1&accessJwt=" + getAccessJwt();
        }
        LogUtils.d("webview=", "home url----->" + loadUrl);
        if (loadUrl.contains("nativeRefresh=1")) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }
        return loadUrl;
    }

    /**
     * Fills the reused popup with fresh content under more_rlayout. Dismissing it runs
     * toggleBright. Notices require a login; the two scan rows require camera permission; the
     * other four rows open PubWebViewActivity with fixed page keys.
     */
    public void showMoreMenu() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_add, null);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_more_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(more_rlayout, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });

        LinearLayout notice_layout = contentView.findViewById(R.id.notice_layout);
        scan_layout = contentView.findViewById(R.id.scan_layout);
        fake_layout = contentView.findViewById(R.id.scan_fake_layout);
        mdcx_layout = contentView.findViewById(R.id.mdcx_layout);
        ppgs_layout = contentView.findViewById(R.id.ppgs_layout);
        tt_layout = contentView.findViewById(R.id.ttsjj_layout);
        jy_layout = contentView.findViewById(R.id.jyjlb_layout);
        unread_system_layout = contentView.findViewById(R.id.unread_system_layout);
        unread_system = contentView.findViewById(R.id.unread_system);
        // The unread row follows the last value getNoticeUnread stored, which may lag behind the
        // server until the next onResume.
        if (showPoint) {
            unread_system_layout.setVisibility(View.VISIBLE);
        } else {
            unread_system_layout.setVisibility(View.GONE);
        }
        notice_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (!TextUtils.isEmpty(getUid())) {
                    Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
                    intent.putExtra("params", "notifications");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        scan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requirePermissions(new PermissionsCallBack() {
                    @Override
                    public void callBack() {
                        scanClick();
                    }
                });
            }
        });
        fake_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requirePermissions(new PermissionsCallBack() {
                    @Override
                    public void callBack() {
                        scanFakeClick();
                    }
                });
            }
        });
        mdcx_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
                intent.putExtra("params", "storeOfflineQuery");
                getActivity().startActivity(intent);
            }
        });
        ppgs_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
                intent.putExtra("params", "brand");
                getActivity().startActivity(intent);
            }
        });
        tt_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
                intent.putExtra("params", "foundation");
                getActivity().startActivity(intent);
            }
        });
        jy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
                intent.putExtra("params", "club");
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Animates from 0.7 to 1.0 over 300 ms. When bright is false, alpha is 1.7 minus progress,
     * falling from 1.0 to 0.7 (dimming); when true, alpha follows progress from 0.7 up to 1.0
     * (restoring). The end listener flips bright so the next call runs the other way.
     */
    private void toggleBright() {
        animUtil.setValueAnimator(0.7f, 1.0f, 300);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {

                bgAlpha = bright ? progress : (1.7f - progress);
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * Changes the alpha of the whole activity window, not just the popup, and adds
     * FLAG_DIM_BEHIND.
     */
    private void backgroundAlpha(float bgAlpha) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    class OnRefresh implements OnRefreshListener {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // The header is told to finish after 2000 ms, and the reload is posted with the same
            // delay so both happen together; new Handler() binds to the calling thread's looper,
            // which is the main thread for refresh callbacks.
            refreshlayout.finishRefresh(2000, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(loadUrl)) {
                        bridgeWebView.loadUrl(loadUrl);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Marks today's key as seen, so getCurrentCalendarShow skips its request for the rest of the
     * day, and hides the calendar dot before opening the screen.
     */
    public void showCalendar() {
        storeHelper.setString(paramsDay, "1");
        calander_point_view.setVisibility(View.GONE);
        startActivity(new Intent(getActivity(), CalendarEventActivity.class));
    }

    /**
     * Rebuilds the URL so current credentials are used, then shows progress that the next page
     * finish or error hides.
     */
    public void errorRefresh() {
        loadUrl = completeUrl();
        if (!TextUtils.isEmpty(loadUrl) && bridgeWebView != null) {
            showProgress(getActivity());
            bridgeWebView.loadUrl(loadUrl);
        }
    }

    /**
     * The server's "data" boolean sets showPoint; a missing field or unparsable reply sets false.
     * The result is also published as 1 or 0 to IMUnreadCountObservable. A failed request leaves
     * showPoint unchanged.
     */
    public void getNoticeUnread() {
        RequestParams params = new RequestParams();
        params.put("accessJwt", getAccessJwt());
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.NoticeUnread, params, getActivity()), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("unread=", "success--->" + responseObj.toString());
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseObj.toString());
                    if (jsonObject.has("data")) {
                        showPoint = jsonObject.getBoolean("data");
                    } else {
                        showPoint = false;
                    }
                } catch (Exception e) {
                    showPoint = false;
                }
                try {
                    IMUnreadCountObservable.getInstance().notifyDataChange(showPoint ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("unread=", "fail---->" + responseObj.toString());
            }
        })));
    }

    // Index just past the geshu-th '/' in s, or 1 if there are fewer slashes.
    public int getPosition(String s, int geshu) {
        char[] cs = s.toCharArray();
        int tempGeshu=0,i = 0;
        for (; i < cs.length; i++) {
            if (cs[i] == '/') {
                tempGeshu++;
            }
            if(tempGeshu==geshu){
                return i+1;
            }
        }
        return 1;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreateView, so no events reach this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void onEventMainThread(final CallH5 call) {
        callH5LoginResult();
    }

    /**
     * Sends uid, token, userkey and accessJwt as JSON to the page's userStatusOnChange handler;
     * the page's reply is ignored.
     */
    public void callH5LoginResult() {
        LogUtils.i("callH5LoginResult=", "callH5LoginResult:  ");
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uid", storeHelper.getString("uid"));
            map.put("token", storeHelper.getString("accountToken"));
            map.put("userkey", storeHelper.getString("userKey"));
            map.put("accessJwt", storeHelper.getString("accessJwt"));
            String json = new Gson().toJson(map);
            bridgeWebView.callHandler("userStatusOnChange", json, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } catch (Exception e) {
            LogUtils.i("callH5LoginResult=", "callH5LoginResult:  fail " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Calls the named page handler with an empty payload and ignores the reply; nothing is sent
     * while the web view is null.
     */
    public void callH5(String event) {
        try {
            if (bridgeWebView != null) {
                bridgeWebView.callHandler(event, "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful scan with non-empty codedContent is passed to ScanJumpWebViewUtil; a
        // cancelled scan on Lollipop or later falls into the next branch and is ignored there.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String content = intent.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(content)) {
                    ScanJumpWebViewUtil.jumpWebView(getActivity(), content);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later only the multi-Uri chooser is answered; parseResult gives null
            // for a cancelled choice, and the callback is cleared so the next chooser starts
            // clean.
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // Before Lollipop a cancelled or empty result sends null to the single-Uri callback.
            Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            toastUtil(getActivity(), getString(R.string.photo_download_fail));
    }


    public void goToSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("showPlatform", true);
        startActivity(intent);
    }

    private void gotoMail() {
        if (!TextUtils.isEmpty(getUid())) {
            Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
            intent.putExtra("params", "notifications");
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }


    @Override
    public void onClick(View v) {

        // The mail icon goes straight to notifications through gotoMail rather than opening the
        // more-menu popup.
        switch (v.getId()) {
            case R.id.refresh_now_text:
                errorRefresh();
                break;
            case R.id.calendar_rlayout:
                showCalendar();
                break;
            case R.id.more_rlayout:
                gotoMail();
                break;
            case R.id.search_layou:
                goToSearch();
                break;
            case R.id.scan_rlayout:

                clickScan();
                break;
        }
    }

    private void clickScan() {
        requirePermissions(new PermissionsCallBack() {
            @Override
            public void callBack() {
                startActivity(new Intent(getActivity(), TestScanningActivity.class));
            }
        });
    }

    /**
     * Below Android M permissions are granted at install, so the action runs at once; from M on,
     * PermissionsManager asks for the camera and runs it only when granted.
     */
    private void requirePermissions(final PermissionsCallBack callBack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                    Manifest.permission.CAMERA}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    callBack.callBack();
                }

                @Override
                public void onDenied(String permission) {
                    try {
                        // Dismissing the popup on denial also covers the header scan button, where
                        // no popup is showing; exceptions are only logged.
                        mPopupWindow.dismiss();
                        toastUtil(getActivity(), getString(R.string.check_camera_permissions));
                    } catch (Exception e) {
                        Log.i(TAG, "onDenied: " + e.getMessage());
                    }
                }
            });
        } else {
            callBack.callBack();
        }
    }

    private void scanClick() {
        mPopupWindow.dismiss();
        Intent intent = new Intent(getActivity(), CaptureActivity.class);

        // Scanner opens without full-screen scanning; its result returns under REQUEST_CODE_SCAN
        // to onActivityResult.
        ZxingConfig config = new ZxingConfig();
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    private void scanFakeClick() {
        mPopupWindow.dismiss();
        Intent intent = new Intent(getActivity(), SunScanActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsManager needs the grant results to run the pending onGranted or onDenied
        // action for requests made through requirePermissions.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
