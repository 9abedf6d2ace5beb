/*
 * Runs the app's main screen: a bottom bar of five tabs that swaps fragments inside one frame
 * container, plus the work done at startup. onCreate builds the first fragments, fetches a
 * server-side tab style once per process, starts location tracking, handles any deep-link URI and
 * watches the chat unread count. The selected tab is saved in StoreHelper under "checkBtn". Click
 * handlers write it, and onResume reads it back to re-show the same fragment and restyle the bar
 * through fullScreen and navigatorSet. Several network calls (account check, bind-phone prompts,
 * upgrade check, device info) open dialogs that all share the single dialog field.
 */
package com.jalronex.tinsecret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.jalronex.tinsecret.LiveHelp;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.ActivityCollector;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.base.ColorUtil;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.InitChatUtil;
import com.jalronex.tinsecret.chat.sdk.observable.IMUnreadCountObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMUnreadCountObserver;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;
import com.jalronex.tinsecret.cmbPay.CmblifeSDK;
import com.jalronex.tinsecret.fragment.HomeFragment;
import com.jalronex.tinsecret.fragment.MallFragment;
import com.jalronex.tinsecret.fragment.MessageFragment;
import com.jalronex.tinsecret.fragment.MyFragment;
import com.jalronex.tinsecret.fragment.SmartSelectFragment;
import com.jalronex.tinsecret.gsonResponse.BindModelResponse;
import com.jalronex.tinsecret.gsonResponse.BindPhoneResp;
import com.jalronex.tinsecret.gsonResponse.HomeSettingResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;
import com.jalronex.tinsecret.receiver.NetWorkChangeReceiver;
import com.priberio.sdk.ScanManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;

import org.json.JSONObject;

import okhttp3.Request;

/**
 * Tab switching always follows the same pattern: style the status bar, restyle the bottom bar,
 * save the tab key, then hide every other fragment and show the chosen one in a fresh transaction.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * The four tab keys are saved under "checkBtn" and passed to fullScreen and navigatorSet. The
     * mall tab has no key because it opens a web page instead of showing a fragment.
     */
    public static final String TAG_FRAGMENT_HOME = "home";
    public static final String TAG_FRAGMENT_CHAT = "chat";
    public static final String TAG_FRAGMENT_ME = "me";
    public static final String TAG_FRAGMENT_SMARTSELECT = "smartSelect";

    /**
     * A FragmentTransaction can be committed only once, so every tab switch assigns a new one here
     * rather than reusing the previous one.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    /**
     * homeFragment, mallFragment and myFragment are created and added in intitFragment.
     * messageFragment and smartSelectFragment stay null until their tab is first opened, which is
     * why hideFragment checks for null.
     */
    private HomeFragment homeFragment;
    private MessageFragment messageFragment;
    private MyFragment myFragment;
    private SmartSelectFragment smartSelectFragment;
    private MallFragment mallFragment;

    /**
     * Static handle to the latest instance, assigned in onCreate.
     */
    public static MainActivity homeInstance;
    /**
     * Null until the first successful home-setting response. While it is null, navigatorSet leaves
     * the tab images and labels alone and only sets the home status-bar text.
     */
    public static HomeSettingResponse.DataBean homeSettingData;
    /**
     * Static, so it survives recreate() and new instances. Only a successful response clears it,
     * which means a failed request is retried by the next onCreate.
     */
    private static boolean firstLoadAppSetting = true;
    private LinearLayout bottom_layout;
    private ImageView bottom_img_bg;
    private ImageView img_home;
    private ImageView img_chat;
    private ImageView img_select;
    private ImageView img_my;
    private ImageView img_mall;
    private TextView text_home;
    private TextView text_chat;
    private TextView text_mall;
    private TextView text_select;
    private TextView text_my;
    /**
     * Persistent key-value store shared by most methods. It holds the selected tab, the login uid,
     * one-shot launch keys ("linkUrl", "noticeClick", "webUrl") and per-day prompt markers.
     */
    StoreHelper storeHelper;
    private LinearLayout tab_home, tab_chat, tab_mall, tab_select, tab_my;
    private View tvUnreadCount;

    private AlertDialog dialog;
    public static boolean initStepService;
    private MainActivity thisActivity;
    /**
     * Filled in onCreate as an eight-digit date plus "phone" (and "msg" for the next field). The
     * key changes every calendar day, so the bind-phone prompt that checks it can appear at most
     * once per day.
     */
    private static String oneTagPhone = "";
    private static String oneTagMsg = "";
    /**
     * Set from the upgrade response. A response that lacks the key leaves the previous value in
     * place.
     */
    public boolean forceUpdate;
    public boolean isMaintaining;
    /**
     * Guards unregisterReceiver in onDestroy. Unregistering a receiver that was never registered
     * throws IllegalArgumentException, and this flag stays false if onCreate failed before
     * registration.
     */
    private boolean isRegistered = false;
    private NetWorkChangeReceiver netWorkChangReceiver;
    /**
     * Passed to CmblifeSDK.handleCallBack both in onCreate and in onNewIntent, so payment
     * callbacks are handled whether they arrive with the launch intent or a later one.
     */
    private CallBackActivity callBackActivity = new CallBackActivity(this);

    /**
     * Latitude and longitude kept as strings. They stay empty until the location listener accepts
     * its first valid fix.
     */
    public static String curLatitude = "";
    public static String curLongitude = "";
    private LocationClient mLocClient;

    /**
     * Default tab colours, possibly overwritten by the server response. Every value goes through
     * Color.parseColor, so each must be a form it accepts, such as "#RRGGBB"; otherwise it throws
     * IllegalArgumentException.
     */
    private String selectColorHome = "#FE5371";
    private String selectColorChat = "#FE5371";
    private String selectColorMall = "#FE5371";
    private String selectColorSelect = "#FE5371";
    private String selectColorMy = "#FE5371";
    private String unSelectColorHome = "#888888";
    private String unSelectColorChat = "#888888";
    private String unSelectColorMall = "#888888";
    private String unSelectColorSelect = "#888888";
    private String unSelectColorMy = "#888888";

    /**
     * These literals are only starting values. intitFragment replaces them with localized string
     * resources, and the server response may replace them again.
     */
    private String selectTextHome = "首页";
    private String selectTextChat = "消息";
    private String selectTextMall = "商城";
    private String selectTextSelect = "精选";
    private String selectTextMy = "我的";
    private String unSelectTextHome = "首页";
    private String unSelectTextChat = "消息";
    private String unSelectTextMall = "商城";
    private String unSelectTextSelect = "精选";
    private String unSelectTextMy = "我的";

    /**
     * Kept in a field so onDestroy can remove this exact instance from the singleton observable.
     * Otherwise the singleton would keep a reference to this activity.
     */
    private IMUnreadCountObserver<Integer> imUnreadCountObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("life=", "onCreate");
        BaseActivity.getInstance().setLanguage(this);
        storeHelper = new StoreHelper(this);
        setContentView(R.layout.activity_home);
        // Every setup step below shares one try block. If any step throws, the exception is logged
        // and the remaining steps are skipped; for example, a failure in getHomeSetData means
        // location and the network receiver are never started.
        try {
            thisActivity = this;
            homeInstance = this;
            CmblifeSDK.handleCallBack(callBackActivity, this.getIntent());
            MainApplication.activity = this;
            MainApplication.context = this;
            // Resets the saved tab to home on every creation, so the onResume that follows a fresh
            // create always shows the home fragment.
            storeHelper.setString("checkBtn", TAG_FRAGMENT_HOME);
            //get current time for a tag
            oneTagPhone = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "phone";
            oneTagMsg = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "msg";
            setDeviceID(this);
            // Must run before getHomeSetData and navigatorSet, because their code writes into the
            // views and fragments looked up here.
            intitFragment();
            getHomeSetData();
            initBaiduLocation();
            // Handles a deep link carried by the launching intent. Links that arrive while this
            // instance is running come through onNewIntent instead.
            urlAwakeApp(this.getIntent());
            InitChatUtil.getInstance().initMain(this.getApplicationContext(), this);
            observeIMUnreadCount();
            initNetworkChangReciviver();
        } catch (Exception e) {
            LogUtils.i("home", "exception-->" + e.getMessage());
        }
    }

    /**
     * Registers NetWorkChangeReceiver for Wi-Fi state, network state and connectivity broadcasts.
     * It stays registered until onDestroy, and isRegistered records that registration happened.
     */
    private void initNetworkChangReciviver() {
        netWorkChangReceiver = new NetWorkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(netWorkChangReceiver, filter);
        isRegistered = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i("life=", "onPause");
        // Forwards the pause to the chat helper so it can follow this activity's lifecycle.
        // onResume and onDestroy forward the same way.
        InitChatUtil.getInstance().onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i("life=", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("life=", "onDestory");
        // Only unregister when registration actually happened in onCreate.
        if (isRegistered) {
            unregisterReceiver(netWorkChangReceiver);
        }
        InitChatUtil.getInstance().onDestroy();
        // Detaches the unread-count observer and stops location updates that were started in
        // onCreate.
        IMUnreadCountObservable.getInstance().deleteObserver(imUnreadCountObserver);
        mLocClient.stop();
    }

    //初始化首页的Fragment
    public void intitFragment() {
        tab_home = (LinearLayout) findViewById(R.id.tab_home);
        tab_chat = (LinearLayout) findViewById(R.id.tab_chat);
        tab_mall = (LinearLayout) findViewById(R.id.llmall);
        tab_select = (LinearLayout) findViewById(R.id.tab_select);
        tab_my = (LinearLayout) findViewById(R.id.tab_my);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

        tab_home.setOnClickListener(this);
        tab_chat.setOnClickListener(this);
        tab_select.setOnClickListener(this);
        tab_my.setOnClickListener(this);
        tab_mall.setOnClickListener(this);

        img_home = (ImageView) findViewById(R.id.img_home);
        img_chat = (ImageView) findViewById(R.id.img_chat);
        img_select = (ImageView) findViewById(R.id.img_select);
        img_mall = (ImageView) findViewById(R.id.img_mall);
        img_my = (ImageView) findViewById(R.id.img_my);

        bottom_img_bg = (ImageView) findViewById(R.id.bottom_img_bg);

        // The select and mall icons also get this activity as their click listener. onClick maps
        // their ids to the same handlers as their parent tabs, so a tap on the icon still switches
        // the tab.
        img_select.setOnClickListener(this);
        img_mall.setOnClickListener(this);
        text_home = (TextView) findViewById(R.id.text_home);
        text_chat = (TextView) findViewById(R.id.text_chat);
        text_select = (TextView) findViewById(R.id.text_select);
        text_my = (TextView) findViewById(R.id.text_my);
        text_mall = (TextView) findViewById(R.id.text_mall);
        // Chained assignment gives both the selected and unselected label the same resource
        // string. Only the server response can make them differ.
        selectTextHome = unSelectTextHome = getString(R.string.str_home_page);
        selectTextChat = unSelectTextChat = getString(R.string.str_chat_msg);
        selectTextMall = unSelectTextMall = getString(R.string.platform_mall);
        selectTextSelect = unSelectTextSelect = getString(R.string.featured);
        selectTextMy = unSelectTextMy = getString(R.string.mine);

        homeFragment = new HomeFragment();
        mallFragment = new MallFragment();
        myFragment = new MyFragment();
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // All three fragments go into one container in a single transaction, and hidden ones keep
        // their state. commitAllowingStateLoss avoids IllegalStateException if the state was
        // already saved, but the change can be lost on restore.
        transaction.add(R.id.framlayout, homeFragment);
        transaction.add(R.id.framlayout, mallFragment);
        transaction.add(R.id.framlayout, myFragment);
        transaction.show(homeFragment);
        transaction.hide(mallFragment);
        transaction.hide(myFragment);
        transaction.commitAllowingStateLoss();

        // The unread badge starts hidden; only the unread-count observer makes it visible, when
        // the count is positive.
        tvUnreadCount = findViewById(R.id.tvUnreadCount);
        tvUnreadCount.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i("life=", "onResume");
        // The tab saved by the last click, or home after a fresh onCreate. It decides which
        // fragment this method re-shows below.
        String checkBtn = storeHelper.getString("checkBtn");

        //allowing change language,recreate when resume again
        if (MainApplication.freshLanguage) {
            MainApplication.freshLanguage = false;
            BaseActivity.getInstance().setLanguage(thisActivity);
            recreate();
        }

        // Pending notification actions and guide links are one-shot keys. They are consumed first
        // and may start another activity before the tab is restored.
        notificationOpened();
        guidePressed();

        LogUtils.i("tabBtn", "tabBtn------->" + checkBtn);
        // Re-applies the saved tab. A value matching none of the four keys leaves the fragments as
        // they were.
        if (TAG_FRAGMENT_HOME.equals(checkBtn)) {
            fullScreen(thisActivity, TAG_FRAGMENT_HOME);
            navigatorSet(TAG_FRAGMENT_HOME);
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.show(homeFragment);
            hideFragment(transaction, smartSelectFragment);
            hideFragment(transaction, mallFragment);
            hideFragment(transaction, messageFragment);
            hideFragment(transaction, myFragment);
            transaction.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT_SMARTSELECT.equals(checkBtn)) {
            fullScreen(thisActivity, TAG_FRAGMENT_SMARTSELECT);
            navigatorSet(TAG_FRAGMENT_SMARTSELECT);
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            // Created lazily on first use. If it is already added, onResume is called by hand so
            // it refreshes, because show() alone does not trigger that callback.
            if (smartSelectFragment == null) {
                smartSelectFragment = new SmartSelectFragment();
            }
            if (smartSelectFragment.isAdded()) {
                smartSelectFragment.onResume();
            } else {
                transaction.add(R.id.framlayout, smartSelectFragment);
            }
            hideFragment(transaction, homeFragment);
            hideFragment(transaction, mallFragment);
            hideFragment(transaction, messageFragment);
            hideFragment(transaction, myFragment);
            transaction.show(smartSelectFragment);
            transaction.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT_CHAT.equals(checkBtn)) {
            // The chat and me tabs need a logged-in user. Without a uid, LoginActivity is opened
            // and the visible fragment is left unchanged.
            if (!TextUtils.isEmpty(getUid())) {
                fullScreen(thisActivity, TAG_FRAGMENT_CHAT);
                navigatorSet(TAG_FRAGMENT_CHAT);
                showChatFragment();
            } else {
                startActivity(new Intent(thisActivity, LoginActivity.class));
            }
        } else if (TAG_FRAGMENT_ME.equals(checkBtn)) {
            if (!TextUtils.isEmpty(storeHelper.getString("uid"))) {
                fullScreen(thisActivity, TAG_FRAGMENT_ME);
                navigatorSet(TAG_FRAGMENT_ME);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                hideFragment(transaction, homeFragment);
                hideFragment(transaction, mallFragment);
                hideFragment(transaction, messageFragment);
                hideFragment(transaction, smartSelectFragment);
                transaction.show(myFragment);
                transaction.commitAllowingStateLoss();
            } else {
                startActivity(new Intent(thisActivity, LoginActivity.class));
            }
        }

        InitChatUtil.getInstance().onResume();
    }

    /**
     * Fetches the remote bottom-bar style once per process. On success it overwrites the colour
     * and label fields, applies the unselected look to the mall, select, chat and me labels and
     * the selected look to home, then calls navigatorSet for the saved tab. Any missing nested
     * object throws inside the try, and every update after that point is skipped.
     */
    public void getHomeSetData() {
        if (!firstLoadAppSetting) {
            return;
        }
        RequestParams homeSetParams = new RequestParams();
        Request request = CommonRequest.createGetRequest(UrlUtils.HomeSetting, homeSetParams, thisActivity);
        CommonOkHttpClient.sendRequest(request,
                new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                try {
                                    // Cleared first, so even a response that fails to parse below
                                    // is not fetched again.
                                    firstLoadAppSetting = false;
                                    LogUtils.i("homeSetting=", "success: " + responseObj.toString());
                                    HomeSettingResponse homeSettingResponse = new Gson().fromJson(responseObj.toString(), HomeSettingResponse.class);
                                    homeSettingData = homeSettingResponse.getData();
                                    //dynamic set text color
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomSettingLink().getSelectFont().getColor())) {
                                        selectColorMy = homeSettingResponse.getData().getButtomSettingLink().getSelectFont().getColor();
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomSettingLink().getSelectFont().getValue())) {
                                        selectTextMy = homeSettingResponse.getData().getButtomSettingLink().getSelectFont().getValue();
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomSettingLink().getNoramlFont().getColor())) {
                                        unSelectColorMy = homeSettingResponse.getData().getButtomSettingLink().getNoramlFont().getColor();
                                        // Tabs other than home are drawn in their unselected
                                        // colour right away, matching the state after onCreate,
                                        // where home is the selected tab.
                                        text_my.setTextColor(Color.parseColor(unSelectColorMy));
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomSettingLink().getNoramlFont().getValue())) {
                                        unSelectTextMy = homeSettingResponse.getData().getButtomSettingLink().getNoramlFont().getValue();
                                        text_my.setText(unSelectTextMy);
                                    }

                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomHandpickLink().getSelectFont().getColor())) {
                                        selectColorSelect = homeSettingResponse.getData().getButtomHandpickLink().getSelectFont().getColor();
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomHandpickLink().getSelectFont().getValue())) {
                                        selectTextSelect = homeSettingResponse.getData().getButtomHandpickLink().getSelectFont().getValue();
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomHandpickLink().getNoramlFont().getColor())) {
                                        unSelectColorSelect = homeSettingResponse.getData().getButtomHandpickLink().getNoramlFont().getColor();
                                        text_select.setTextColor(Color.parseColor(unSelectColorSelect));
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomHandpickLink().getNoramlFont().getValue())) {
                                        unSelectTextSelect = homeSettingResponse.getData().getButtomHandpickLink().getNoramlFont().getValue();
                                        text_select.setText(unSelectTextSelect);
                                    }

                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomStoreLink().getSelectFont().getColor())) {
                                        selectColorMall = homeSettingResponse.getData().getButtomStoreLink().getSelectFont().getColor();
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomStoreLink().getSelectFont().getValue())) {
                                        selectTextMall = homeSettingResponse.getData().getButtomStoreLink().getSelectFont().getValue();
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomStoreLink().getNoramlFont().getColor())) {
                                        unSelectColorMall = homeSettingResponse.getData().getButtomStoreLink().getNoramlFont().getColor();
                                        text_mall.setTextColor(Color.parseColor(unSelectColorMall));
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomStoreLink().getNoramlFont().getValue())) {
                                        unSelectTextMall = homeSettingResponse.getData().getButtomStoreLink().getNoramlFont().getValue();
                                        text_mall.setText(unSelectTextMall);
                                    }

                                    // The chat tab takes only colours from the server; its labels
                                    // keep the localized strings.
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomIMLink().getSelectFont().getColor())) {
                                        selectColorChat = homeSettingResponse.getData().getButtomIMLink().getSelectFont().getColor();
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomIMLink().getNoramlFont().getColor())) {
                                        unSelectColorChat = homeSettingResponse.getData().getButtomIMLink().getNoramlFont().getColor();
                                        text_chat.setTextColor(Color.parseColor(unSelectColorChat));
                                    }

                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomIndexLink().getSelectFont().getColor())) {
                                        // Home gets its selected colour and label applied
                                        // directly, because home is the tab shown after onCreate.
                                        selectColorHome = homeSettingResponse.getData().getButtomIndexLink().getSelectFont().getColor();
                                        text_home.setTextColor(Color.parseColor(selectColorHome));
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomIndexLink().getSelectFont().getValue())) {
                                        selectTextHome = homeSettingResponse.getData().getButtomIndexLink().getSelectFont().getValue();
                                        text_home.setText(selectTextHome);
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomIndexLink().getNoramlFont().getColor())) {
                                        unSelectColorHome = homeSettingResponse.getData().getButtomIndexLink().getNoramlFont().getColor();
                                    }
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomIndexLink().getNoramlFont().getValue())) {
                                        unSelectTextHome = homeSettingResponse.getData().getButtomIndexLink().getNoramlFont().getValue();
                                    }

                                    // The background is a colour string when the type equals
                                    // "color". Any other type treats the value as an image URL,
                                    // loaded into the image view behind the bar with a center
                                    // crop.
                                    if (!TextUtils.isEmpty(homeSettingResponse.getData().getButtomBackground())) {
                                        if ("color".equals(homeSettingResponse.getData().getButtomBackgroundType())) {
                                            bottom_layout.setBackgroundColor(Color.parseColor(homeSettingResponse.getData().getButtomBackground()));
                                        } else {
                                            //image
                                            GlideUtils.loadImageView(
                                                    thisActivity,
                                                    homeSettingResponse.getData().getButtomBackground(),
                                                    GlideUtils.requestOptions().centerCrop(),
                                                    bottom_img_bg);
                                        }
                                    }
                                    // Restyles the bar for the tab that is actually saved, since
                                    // the calls above assumed home was selected.
                                    String checkBtn = storeHelper.getString("checkBtn");
                                    navigatorSet(checkBtn);
                                } catch (Exception e) {
                                    Log.e(TAG, "onSuccess: ", e);
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                // Only logs. firstLoadAppSetting stays true, so the request is
                                // tried again later.
                                LogUtils.i("homeSetting=", "fail: " + responseObj.toString());
                            }
                        })));
    }

    @Override
    public void onClick(View v) {
        // Each fragment tab styles the status bar and bottom bar first, then saves the tab key,
        // switches fragments and plays the button animation. The mall tab and image only open a
        // web page.
        switch (v.getId()) {
            case R.id.tab_home:
                fullScreen(thisActivity, TAG_FRAGMENT_HOME);
                navigatorSet(TAG_FRAGMENT_HOME);
                storeHelper.setString("checkBtn", TAG_FRAGMENT_HOME);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                // An already-added home fragment gets its onResume called by hand so it refreshes
                // on re-selection.
                if (homeFragment.isAdded()) {
                    homeFragment.onResume();
                }
                transaction.show(homeFragment);
                hideFragment(transaction, messageFragment);
                hideFragment(transaction, smartSelectFragment);
                hideFragment(transaction, mallFragment);
                hideFragment(transaction, myFragment);
                transaction.commitAllowingStateLoss();
                initAnim(tab_home);
                break;
            case R.id.tab_chat:
                // The bar is restyled before the login check. When the user is not logged in, the
                // bar briefly shows chat selected while LoginActivity opens, and the next onResume
                // restyles from the unchanged "checkBtn".
                fullScreen(thisActivity, TAG_FRAGMENT_CHAT);
                navigatorSet(TAG_FRAGMENT_CHAT);
                setTrajectory(5);
                if (!TextUtils.isEmpty(getUid())) {
                    gotoChat();
                } else {
                    startActivity(new Intent(thisActivity, LoginActivity.class));
                }
                break;
            // Both the mall image and its container lead here. No fragment is switched and the bar
            // keeps its current styling.
            case R.id.img_mall:
            case R.id.llmall:
                gotoMall();
                break;
            case R.id.img_select:
            case R.id.tab_select:
                clickSelect();
                break;
            case R.id.tab_my:
                fullScreen(thisActivity, TAG_FRAGMENT_ME);
                navigatorSet(TAG_FRAGMENT_ME);
                setTrajectory(8);
                if (!TextUtils.isEmpty(storeHelper.getString("uid"))) {
                    storeHelper.setString("checkBtn", TAG_FRAGMENT_ME);
                    fragmentManager = getSupportFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    // Adding an already-added fragment throws IllegalStateException, so add only
                    // when it is not already in the manager. Normally intitFragment has already
                    // added it.
                    if (!myFragment.isAdded()) {
                        transaction.add(R.id.framlayout, myFragment);
                    }
                    hideFragment(transaction, homeFragment);
                    hideFragment(transaction, messageFragment);
                    hideFragment(transaction, mallFragment);
                    hideFragment(transaction, smartSelectFragment);
                    transaction.show(myFragment);
                    transaction.commitAllowingStateLoss();
                    initAnim(tab_my);
                } else {
                    startActivity(new Intent(thisActivity, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the select tab and its image. It creates SmartSelectFragment on first use and
     * otherwise refreshes it by calling onResume directly.
     */
    private void clickSelect() {
        fullScreen(thisActivity, TAG_FRAGMENT_SMARTSELECT);
        navigatorSet(TAG_FRAGMENT_SMARTSELECT);
        storeHelper.setString("checkBtn", TAG_FRAGMENT_SMARTSELECT);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (smartSelectFragment == null) {
            smartSelectFragment = new SmartSelectFragment();
        }
        if (smartSelectFragment.isAdded()) {
            smartSelectFragment.onResume();
        } else {
            transaction.add(R.id.framlayout, smartSelectFragment);
        }
        hideFragment(transaction, homeFragment);
        hideFragment(transaction, mallFragment);
        hideFragment(transaction, messageFragment);
        hideFragment(transaction, myFragment);
        transaction.show(smartSelectFragment);
        transaction.commitAllowingStateLoss();
        initAnim(tab_select);
    }

    /**
     * When server settings exist, loads the selected image for the active tab and normal images
     * for the others, with local drawables as placeholders until each load finishes. It then sets
     * the label colours and texts for home, chat, select and me. The mall label is never changed
     * here. Without settings, only the home tab sets dark status-bar text.
     */
    public void navigatorSet(String type) {
        if (null != homeSettingData) {
            if (TAG_FRAGMENT_HOME.equals(type)) {
                //首页按钮
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomIndexLink().getSelectImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.home_a).centerCrop(),
                        img_home);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomHandpickLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.community_default).centerCrop(),
                        img_select);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomSettingLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.me_i).centerCrop(),
                        img_my);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomIMLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.chat_i).centerCrop(),
                        img_chat);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomStoreLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.mall_old).centerCrop(),
                        img_mall);

                text_home.setTextColor(Color.parseColor(selectColorHome));
                text_home.setText(selectTextHome);
                text_chat.setTextColor(Color.parseColor(unSelectColorChat));
                text_chat.setText(unSelectTextChat);
                text_select.setTextColor(Color.parseColor(unSelectColorSelect));
                text_select.setText(unSelectTextSelect);
                text_my.setTextColor(Color.parseColor(unSelectColorMy));
                text_my.setText(unSelectTextMy);

                if (!TextUtils.isEmpty(homeSettingData.getTopBackground())) {
                    // The result of ColorUtil.isLightColor for the top background becomes the flag
                    // whose true value selects dark status-bar text.
                    setStatusTextColor(thisActivity, ColorUtil.isLightColor(Color.parseColor(homeSettingData.getTopBackground())));
                }
            } else if (TAG_FRAGMENT_SMARTSELECT.equals(type)) {
                //精选按钮
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomIndexLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.home_i).centerCrop(),
                        img_home);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomHandpickLink().getSelectImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.community_selected).centerCrop(),
                        img_select);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomSettingLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.me_i).centerCrop(),
                        img_my);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomIMLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.chat_i).centerCrop(),
                        img_chat);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomStoreLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.mall_old).centerCrop(),
                        img_mall);

                // The select tab is active here, so home, chat and me use the unselected colours
                // and labels.
                text_home.setTextColor(Color.parseColor(unSelectColorHome));
                text_home.setText(unSelectTextHome);
                text_chat.setTextColor(Color.parseColor(unSelectColorChat));
                text_chat.setText(unSelectTextChat);
                text_select.setTextColor(Color.parseColor(selectColorSelect));
                text_select.setText(selectTextSelect);
                text_my.setTextColor(Color.parseColor(unSelectColorMy));
                text_my.setText(unSelectTextMy);

                if (!TextUtils.isEmpty(homeSettingData.getTopBackground())) {
                    setStatusTextColor(thisActivity, ColorUtil.isLightColor(Color.parseColor(homeSettingData.getTopBackground())));
                }
            } else if (TAG_FRAGMENT_CHAT.equals(type)) {
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomIndexLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.home_i).centerCrop(),
                        img_home);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomHandpickLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.community_default).centerCrop(),
                        img_select);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomSettingLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.me_i).centerCrop(),
                        img_my);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomIMLink().getSelectImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.chat_i).centerCrop(),
                        img_chat);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomStoreLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.mall_old).centerCrop(),
                        img_mall);

                // The chat tab is active here, so its selected colour and label are applied and
                // the others use their unselected versions.
                text_home.setTextColor(Color.parseColor(unSelectColorHome));
                text_home.setText(unSelectTextHome);
                text_chat.setTextColor(Color.parseColor(selectColorChat));
                text_chat.setText(selectTextChat);
                text_select.setTextColor(Color.parseColor(unSelectColorSelect));
                text_select.setText(unSelectTextSelect);
                text_my.setTextColor(Color.parseColor(unSelectColorMy));
                text_my.setText(unSelectTextMy);

                if (!TextUtils.isEmpty(homeSettingData.getTopBackground())) {
                    setStatusTextColor(thisActivity, ColorUtil.isLightColor(Color.parseColor(homeSettingData.getTopBackground())));
                }
            } else if (TAG_FRAGMENT_ME.equals(type)) {
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomIndexLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.home_i).centerCrop(),
                        img_home);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomHandpickLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.community_default).centerCrop(),
                        img_select);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomSettingLink().getSelectImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.me_a).centerCrop(),
                        img_my);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomIMLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.chat_i).centerCrop(),
                        img_chat);
                GlideUtils.loadImageView(
                        thisActivity,
                        homeSettingData.getButtomStoreLink().getNormalImg(),
                        GlideUtils.requestOptions().placeholder(R.drawable.mall_old).centerCrop(),
                        img_mall);

                // The me branch does not call setStatusTextColor. The status text keeps whatever
                // flags fullScreen set just before, together with the theme-coloured bar.
                text_home.setTextColor(Color.parseColor(unSelectColorHome));
                text_home.setText(unSelectTextHome);
                text_chat.setTextColor(Color.parseColor(unSelectColorChat));
                text_chat.setText(unSelectTextChat);
                text_select.setTextColor(Color.parseColor(unSelectColorSelect));
                text_select.setText(unSelectTextSelect);
                text_my.setTextColor(Color.parseColor(selectColorMy));
                text_my.setText(selectTextMy);
            }
        } else {
            // Without server settings the home tab still gets dark status-bar text. The other tabs
            // keep the flags set by fullScreen.
            if (TAG_FRAGMENT_HOME.equals(type)) //首页深色状态栏字体
                setStatusTextColor(thisActivity, true);
        }
    }

    /**
     * Opens a link stored under "linkUrl" once, then clears the key so the next onResume does not
     * open it again.
     */
    public void guidePressed() {
        if (!TextUtils.isEmpty(storeHelper.getString("linkUrl"))) {
            Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
            intent.putExtra("params", storeHelper.getString("linkUrl"));
            startActivity(intent);
            storeHelper.setString("linkUrl", "");
        }
    }

    //change pic anim
    private void initAnim(View view) {
        AnimationUtils animationUtils = new AnimationUtils();
        Animation anim_button = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.anim_button);
        // With fill-after off, the view returns to its original state when the animation ends.
        anim_button.setFillAfter(false);
        view.startAnimation(anim_button);
    }

    public void gotoMall() {
        // Opens the mall as a web page. "storeOnline" is passed as the params extra and is
        // interpreted by PubWebViewActivity.
        setTrajectory(6);
        Intent intent = new Intent(MainActivity.this, PubWebViewActivity.class);
        intent.putExtra("params", "storeOnline");
        startActivity(intent);
    }

    /**
     * Saves chat as the current tab, logs the user into LiveHelp with values from the base
     * activity, then shows the message fragment. Both onClick (after a login check) and
     * notificationOpened call it.
     */
    public void gotoChat() {
        storeHelper.setString("checkBtn", TAG_FRAGMENT_CHAT);
        LiveHelp.login(getUid(), getNickName(), getAccoutnToken(), getUid(), getUid());
        showChatFragment();
    }

    /**
     * Creates MessageFragment on first use. Later calls refresh it through a direct onResume, then
     * hide the other fragments in the same transaction.
     */
    public void showChatFragment() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        if (messageFragment.isAdded()) {
            messageFragment.onResume();
        } else {
            transaction.add(R.id.framlayout, messageFragment);
        }
        hideFragment(transaction, homeFragment);
        transaction.show(messageFragment);
        hideFragment(transaction, smartSelectFragment);
        hideFragment(transaction, myFragment);
        hideFragment(transaction, mallFragment);
        transaction.commitAllowingStateLoss();
    }

    //是否显示绑定手机弹框
    public void initShowModal() {
        RequestParams params = new RequestParams();
        params.put("userKey", getUserKey());
        Request request = CommonRequest.createGetRequest(UrlUtils.ShowBindPhoneModel, params, thisActivity);
        CommonOkHttpClient.sendRequest(request,
                new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                LogUtils.i("ShowBindPhoneModel=", "success: " + responseObj.toString());
                                try {
                                    BindPhoneResp bindPhoneResp = new Gson().fromJson(responseObj.toString(), BindPhoneResp.class);
                                    if (bindPhoneResp.getData().isResult()) {
                                        showBindModel(thisActivity, 5, bindPhoneResp.getData().getMessage());
                                    } else {
                                        checkShowBind();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    checkShowBind();
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                LogUtils.i("ShowBindPhoneModel=", "fail: " + responseObj.toString());
                                checkShowBind();
                            }
                        })));
    }

    /**
     * Shows the bind-phone prompt (type 2) only if the profile is complete, no birthday popup is
     * pending, no phone is bound, and today's phone key is empty. An incomplete profile only sets
     * today's message key and shows nothing.
     */
    private void checkShowBind() {
        RequestParams showParams = new RequestParams();
        Request showReq = CommonRequest.createGetRequest(UrlUtils.ShowModel, showParams, thisActivity);
        CommonOkHttpClient.sendRequest(showReq,
                new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                LogUtils.i("showmodel=", "success: " + responseObj.toString());
                                try {
                                    BindModelResponse bindModelResponse = new Gson().fromJson(responseObj.toString(), BindModelResponse.class);
                                    if (bindModelResponse.getData().getUserInfoCheck().isCompleted()) {//完整
                                        if (bindModelResponse.getData().getBirthday().isHasPopUp()) {//生日需要弹窗，此处不弹
                                        } else {
                                            if (!TextUtils.isEmpty(bindModelResponse.getData().getBindInfo().getBindPhoneNumber()) || !TextUtils.isEmpty(storeHelper.getString(oneTagPhone))) {//绑定了手机号或今天已弹过
                                            } else {//没有绑定手机号
                                                // The day key is written before the dialog is shown,
                                                // so a second call on the same day finds it set and
                                                // skips the prompt.
                                                storeHelper.setString(oneTagPhone, "1");
                                                showBindModel(thisActivity, 2);
                                            }
                                        }
                                    } else { //不完整
                                        if (TextUtils.isEmpty(storeHelper.getString(oneTagMsg))) {
                                            storeHelper.setString(oneTagMsg, "1");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                LogUtils.i("showmodel=", "fail: " + responseObj.toString());
                            }
                        })));
    }

    /**
     * @param context
     * @param type    1 资料不完整 2 绑定手机号 3 台湾游绑定生日 4 其他国家绑定生日 5 绑定手机号（服务端提示文字）
     */
    public void showBindModel(Context context, final int type) {
        // Delegates with an empty message. That message is only displayed for type 5.
        showBindModel(context, type, "");
    }

    /**
     * Builds the shared prompt dialog and sets its text from the type. Type 4 sets no text, so the
     * layout's own text stays. The action button dismisses the dialog and opens the screen
     * matching the type; the close icon only dismisses.
     */
    public void showBindModel(Context context, final int type, String msg) {
        LogUtils.i("showmodel=", "type: " + type);
        dialog = new AlertDialog.Builder(context, R.style.testDlg).create();
        Window win = dialog.getWindow();
        LayoutParams lp = win.getAttributes();
        // Moves the dialog 130 pixels up from where its gravity would place it.
        lp.y = -130;
        win.setAttributes(lp);
        dialog.show();
        // An AlertDialog installs its own content when shown, so the custom layout must be set
        // after show(). The findViewById calls below only work once that layout is in place.
        dialog.setContentView(R.layout.birthday_phone_modal);
        dialog.setCanceledOnTouchOutside(false);
        TextView completeNowText = (TextView) dialog.findViewById(R.id.complete_now_text);
        TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
        ImageView closeImg = (ImageView) dialog.findViewById(R.id.close_img);
        if (type == 1) {
            contentText.setText(this.getString(R.string.consummate_note));
        } else if (type == 2) {
            contentText.setText(this.getString(R.string.bindPhone_note));
        } else if (type == 3) {
            contentText.setText(this.getString(R.string.bindBirthday_note));
        } else if (type == 5) {
            contentText.setText(msg);
        }
        completeNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog)
                    dialog.dismiss();
                Intent intent = new Intent();
                if (type == 1) {//资料不完整
                    intent.setClass(thisActivity, PubWebViewActivity.class);
                    intent.putExtra("params", UrlUtils.completeMsg);
                } else if (type == 2) { //绑定手机
                    intent.setClass(thisActivity, BindActivity.class);
                    intent.putExtra("bindType", "phone");
                } else if (type == 3) { //台湾绑定生日
                    intent.setClass(thisActivity, PubWebViewActivity.class);
                    intent.putExtra("params", UrlUtils.bindBirthdayTW);
                } else if (type == 4) { //其他国家绑定生日
                    intent.setClass(thisActivity, PubWebViewActivity.class);
                    intent.putExtra("params", UrlUtils.bindBirthdayOverseas);
                } else if (type == 5) {
                    // Type 5 opens BindPhoneActivity, while type 2 opens BindActivity with
                    // bindType "phone".
                    intent.setClass(thisActivity, BindPhoneActivity.class);
                }
                startActivity(intent);

            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog)
                    dialog.dismiss();
            }
        });
    }

    //通知提醒
    public void showNoticeOpen() {
        if (!NotificationManagerCompat.from(thisActivity).areNotificationsEnabled()) {//is not enable
            dialog = new AlertDialog.Builder(thisActivity, R.style.testDlg).create();
            Window win = dialog.getWindow();
            LayoutParams lp = win.getAttributes();
            lp.y = -130;
            win.setAttributes(lp);
            dialog.show();
            dialog.setContentView(R.layout.notice_open_modal);
            dialog.setCanceledOnTouchOutside(false);
            ImageView closeImg = (ImageView) dialog.findViewById(R.id.close_img);
            TextView openNowText = (TextView) dialog.findViewById(R.id.open_now_text);

            openNowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != dialog)
                        dialog.dismiss();
                    //go to notice setting function
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", thisActivity.getPackageName());
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, thisActivity.getPackageName());
                        intent.putExtra("app_uid", thisActivity.getApplicationInfo().uid);
                        startActivity(intent);
                    } else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {//4.4
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + thisActivity.getPackageName()));
                        startActivity(intent);
                    }
                }
            });

            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    //生日祝福弹框
    public void showBirthdayCard() {
        try {
            dialog = new AlertDialog.Builder(thisActivity, R.style.testDlg).create();
            Window win = dialog.getWindow();
            LayoutParams lp = win.getAttributes();
            lp.y = -130;
            win.setAttributes(lp);
            win.setType(WindowManager.LayoutParams.TYPE_APPLICATION);//attached to this activity's window
            dialog.show();
            dialog.setContentView(R.layout.birthday_card);
            dialog.setCanceledOnTouchOutside(false);
            ImageView closeImg = (ImageView) dialog.findViewById(R.id.close_img);
            LinearLayout toSeeLayout = (LinearLayout) dialog.findViewById(R.id.to_see_layout);
            toSeeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != dialog)
                        dialog.dismiss();
                    String url_favourable = storeHelper.getString("favourable");
                    String webUrl = TextUtils.isEmpty(url_favourable) ? UrlUtils.favourable : url_favourable;
                    // Adds the parameter with the correct separator: "page" becomes
                    // "page?from=birthday", and "page?a=1" becomes "page?a=1&from=birthday".
                    webUrl = webUrl.indexOf("?") > 0 ? webUrl + "&from=birthday" : webUrl + "?from=birthday";

                    Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
                    intent.putExtra("params", webUrl);
                    startActivity(intent);
                }
            });
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "showBirthdayCard: ", e);
        }
    }

    /**
     * Dispatches a pending notification action saved under "noticeClick". The key is cleared at
     * the end whatever the value was, so each action runs once.
     */
    public void notificationOpened() {
        String homeType = storeHelper.getString("noticeClick");
        LogUtils.i("alipush", "homeType------->" + homeType);
        if ("goToNotice".equals(homeType)) {
            if (!TextUtils.isEmpty(getUid())) {
                Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
                intent.putExtra("params", "notifications");
                startActivity(intent);
            } else {
                startActivity(new Intent(thisActivity, LoginActivity.class));
            }
        } else if ("goToChat".equals(homeType)) {
            // The chat branch calls gotoChat directly, without checking the uid first.
            gotoChat();
        } else if ("goToWebView".equals(homeType)) {
            String webUrl = storeHelper.getString("webUrl");
            if (!TextUtils.isEmpty(webUrl)) {
                Intent intent = new Intent(thisActivity, PubWebViewActivity.class);
                intent.putExtra("params", webUrl);
                startActivity(intent);
                // The stored web URL is cleared once opened, so it is not reopened on a later
                // resume.
                storeHelper.setString("webUrl", "");
            }
        } else if ("showBirthdayAlert".equals(homeType)) {
            showBirthdayCard();
        }
        storeHelper.setString("noticeClick", "");
    }

    /**
     * Reads the incoming URI's query, removes every "url=" from it and opens the result only if
     * its scheme is http or https. Pages on the same host as UrlConfig.SERVER open in
     * PubWebViewActivity; any other host goes to the system ACTION_VIEW handler.
     */
    public void urlAwakeApp(Intent intent) {
        try {
            LogUtils.i("urlAwake=", "sa-action:  " + intent.getAction());
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String dataString = intent.getDataString();
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    String query = uri.getQuery();
                    LogUtils.i("urlAwake=", "ma-dataString:  " + dataString);
                    LogUtils.i("urlAwake=", "ma-scheme:  " + scheme);
                    LogUtils.i("urlAwake=", "ma-host:  " + host);
                    LogUtils.i("urlAwake=", "ma-query:  " + query);
                    String awakeUrl = "";
                    if (query != null) {
                        if (query.contains("url=")) {
                            awakeUrl = query.replace("url=", "");
                            LogUtils.i("urlAwake=", "awakeUrl:    " + awakeUrl);
                            String awakeScheme = Uri.parse(awakeUrl).getScheme();
                            if ("http".equalsIgnoreCase(awakeScheme) || "https".equalsIgnoreCase(awakeScheme)) {
                                if (BaseFragment.isSameHost(awakeUrl, UrlConfig.SERVER)) {
                                    Intent intent1 = new Intent(thisActivity, PubWebViewActivity.class);
                                    intent1.putExtra("params", awakeUrl);
                                    startActivity(intent1);
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(awakeUrl)));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including no app being able to handle ACTION_VIEW, is only logged.
            Log.e("mainActivity", "urlAwakeApp: ", e);
        }
    }

    /**
     * Called when a new intent is delivered to this running instance. It handles deep links first,
     * then any CmblifeSDK payment callback, whose errors only show a toast.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i("cmbPay", "newIntent------>");
        LogUtils.i("urlAwake=", "newIntent1: " + intent.getDataString());
        LogUtils.i("urlAwake=", "pubWebViewExist " + ActivityCollector.isActivityExist(PubWebViewActivity.class));
        urlAwakeApp(intent);
        try {
            //招行回调
            CmblifeSDK.handleCallBack(callBackActivity, intent);
        } catch (Exception e) {
            Toast.makeText(this, "发生异常", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param activity the activity to be full screen
     * @param type     type tab
     */
    private void fullScreen(Activity activity, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int option =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                // setSystemUiVisibility replaces all flags, including the light-status flag. That
                // is why navigatorSet, which calls setStatusTextColor, always runs after this
                // method.
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (TAG_FRAGMENT_HOME.equals(type)) {  //首页状态栏背景色透明
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Dark status icons need Marshmallow, so 5.x gets a gray bar instead of a
                        // transparent one; otherwise its light icons could vanish against a light
                        // header.
                        window.setStatusBarColor(Color.TRANSPARENT);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(getResources().getColor(R.color.gray66));
                    }
                } else if (TAG_FRAGMENT_SMARTSELECT.equals(type)) {  //精选背景色透明
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.setStatusBarColor(Color.TRANSPARENT);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(getResources().getColor(R.color.gray66));
                    }
                } else if (TAG_FRAGMENT_CHAT.equals(type)) { //消息背景色透明
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.setStatusBarColor(Color.TRANSPARENT);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(getResources().getColor(R.color.gray66));
                    }
                } else if (TAG_FRAGMENT_ME.equals(type)) { //会员中心主题色
                    window.setStatusBarColor(getResources().getColor(R.color.theme_color));
                } else { //商城等
                    window.setStatusBarColor(getResources().getColor(R.color.gray66));
                }
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * The observable hands over the unread count, possibly off the main thread, so the view update
     * is posted to the UI thread. A positive count shows the badge and sets
     * MainApplication.freshMessage; zero hides the badge.
     */
    private void observeIMUnreadCount() {
        imUnreadCountObserver = new IMUnreadCountObserver<Integer>() {
            @Override
            public void update(Observable o, final Object arg) {
                final int count = (Integer) arg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tvUnreadCount != null) {
                            if (count > 0) {
                                tvUnreadCount.setVisibility(View.VISIBLE);
                                MainApplication.freshMessage = true;
                            } else {
                                tvUnreadCount.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        };
        IMUnreadCountObservable.getInstance().addObserver(imUnreadCountObserver);
    }

    /**
     * Runs only with a stored account token. Asks the server whether the account is still valid.
     * An invalidType of 1 shows the logged-in-elsewhere dialog. Any other value starts the bind
     * prompts once, guarded by MainApplication.showModal. A response without data or invalidType
     * does nothing.
     */
    @Override
    public void checkLoginOther() {
        String accountToken = storeHelper.getString("accountToken");
        LogUtils.i("checkAccount=", "accountToken--->" + accountToken);
        if (TextUtils.isEmpty(accountToken)) {
            return;
        }
        RequestParams params = new RequestParams();
        Request request = CommonRequest.createPostRequest(UrlUtils.IsAccountValid, params, this);
        CommonOkHttpClient.sendRequest(request,
                new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                LogUtils.i("checkAccount=", "success--->" + responseObj.toString());
                                try {
                                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                                    if (jsonObject.has("data")) {
                                        JSONObject dataObj = jsonObject.getJSONObject("data");
                                        if (dataObj.has("invalidType")) {
                                            LogUtils.i("checkAccount=", "invalidType--->" + dataObj.getInt("invalidType"));
                                            if (1 == dataObj.getInt("invalidType")) {
                                                showLoginOther();
                                            } else {
                                                if (MainApplication.showModal) {
                                                    // The flag is cleared before the request starts, so
                                                    // later account checks do not repeat the bind
                                                    // prompts.
                                                    MainApplication.showModal = false;
                                                    initShowModal();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                LogUtils.i("checkAccount=", "fail--->" + responseObj.toString());
                            }
                        })));
    }

    /**
     * Sends the platform and version name and reads the maintenance and force-update flags.
     * Maintenance wins: it shows dialog "1", and the update dialog "2" appears only when the
     * server is not in maintenance. Parse errors and request failures are ignored.
     */
    public void appUpdateOrMaintaining() {
        RequestParams params = new RequestParams();
        params.put("platform", "Android");
        params.put("version", getVersionName());
        Request request = CommonRequest.createGetRequest(UrlUtils.GuideImgAndVersion, params, thisActivity);
        CommonOkHttpClient.sendRequest(request,
                new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                try {
                                    //pager update 强制升级
                                    LogUtils.i("forceUpdate=", "response=" + responseObj.toString());
                                    JSONObject rootObj = new JSONObject(responseObj.toString());
                                    if (rootObj.getJSONObject("data").has("isMaintaining")) {
                                        isMaintaining = rootObj.getJSONObject("data").getBoolean("isMaintaining");
                                    }
                                    if (rootObj.getJSONObject("data").has("forceUpdate")) {
                                        forceUpdate = rootObj.getJSONObject("data").getBoolean("forceUpdate");
                                    }
                                    //check Maintaining
                                    if (isMaintaining) {
                                        showUpgradeDialog("1", 1);
                                    } else {
                                        //check version
                                        if (forceUpdate) {
                                            showUpgradeDialog("2", 1);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                            }
                        })));
    }

    /**
     * Posts stored device identifiers once. It needs both androidId and imei, and skips when
     * "postDeviceInfo" already reads "success". Only a successful response writes that marker, so
     * a failed post is retried on the next call.
     */
    public void postDeviceInfo() {
        //check postInfoState only save one times success
        String postDeviceInfoState = storeHelper.getString("postDeviceInfo");
        String androidId = storeHelper.getString("androidId");
        String imei = storeHelper.getString("imei");
        if (!TextUtils.isEmpty(androidId) && !TextUtils.isEmpty(imei) && !"success".equals(postDeviceInfoState)) {
            // A null or empty stored value is sent as an empty string, as is the os field.
            String ipAddress = TextUtils.isEmpty(storeHelper.getString("ipAddress")) ? "" : storeHelper.getString("ipAddress");
            String osStr = TextUtils.isEmpty(storeHelper.getString("osStr")) ? "" : storeHelper.getString("osStr");
            RequestParams params = new RequestParams();
            params.put("ip", ipAddress);
            params.put("imei", imei);
            params.put("os", osStr);
            params.put("idfa", "");
            params.put("androidid", androidId);
            Request request = CommonRequest.createPostRequest(UrlUtils.DeviceMsgPost, params, thisActivity);
            CommonOkHttpClient.sendRequest(request,
                    new CommonJsonCallback(
                            new DisposeDataHandle(new DisposeDataListener() {
                                @Override
                                public void onSuccess(Object responseObj) {
                                    LogUtils.i("postDevice", "postDevice: " + responseObj.toString());
                                    storeHelper.setString("postDeviceInfo", "success");
                                }

                                @Override
                                public void onFailure(Object responseObj) {
                                }
                            })));
        }

    }

    /**
     * Tells the user the account was used elsewhere. Every dismissal, whether from the confirm
     * button or a back press (touching outside is disabled), clears the local data and opens the
     * login screen.
     */
    @Override
    public void showLoginOther() {
        dialog = new AlertDialog.Builder(this, R.style.testDlg).create();
        Window win = dialog.getWindow();
        LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        lp.y = -130;
        win.setAttributes(lp);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.login_other);
        LinearLayout confirmButton = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
        //dismiss后清除账号数据，跳转到登录页面
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseActivity.getInstance().clearDatabase(thisActivity);
                startActivity(new Intent(thisActivity, LoginActivity.class));
            }
        });

        //点击确定关闭对话框
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 设置状态栏字体颜色
     *
     * @param activity
     * @param isLightColor true 深色字体，false 浅色字体
     */
    private void setStatusTextColor(Activity activity, boolean isLightColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            if (isLightColor) {
                //黑色字体
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                //白色字体
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * The null check lets callers hide fragments that are created lazily and may not exist yet.
     */
    private void hideFragment(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    /**
     * Starts Baidu location with GPS, address and location description enabled, and coordinates in
     * the bd09ll system. Each accepted fix updates the static coordinate strings and is passed to
     * ScanManager; the client is stopped in onDestroy.
     */
    public void initBaiduLocation() {
        mLocClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        mLocClient.registerLocationListener(new BDLocationListener() {    //注册监听函数
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Ignores a null result and any type other than GPS, network, offline or cached,
                // so failed or unknown fixes never overwrite the stored coordinates.
                if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation
                        && location.getLocType() != BDLocation.TypeCacheLocation)) {
                    return;
                }
                // Stored as strings: a latitude of 31.5 becomes "31.5".
                curLatitude = location.getLatitude() + "";
                curLongitude = location.getLongitude() + "";
                String locationdescription = location.getAddrStr();//获取定位点语义化信息
                //将需要的定位信息传递到共享类里面保存，设置全局获取
                ScanManager.getInstance().setLocation(location.getLongitude(), location.getLatitude(), locationdescription);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//设置使用gps
        option.setIsNeedLocationDescribe(true);//设置需要地址描述
        option.setIsNeedAddress(true);//需要地址信息
        option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
        mLocClient.setLocOption(option);//注册选项
        mLocClient.start();
    }
}
