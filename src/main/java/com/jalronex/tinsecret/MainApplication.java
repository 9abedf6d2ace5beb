/*
 * Starts the app and keeps its process-wide state in static fields, so code holding only a bare
 * instance still reads the values the attached one set. onCreate works in a fixed order: first the
 * preference store, because version saving, the lifecycle tracker and the config logic all read
 * it; then the WeChat, notice, push and other SDK setup; last the route choice and the public
 * config request. A lifecycle tracker counts started activities to raise foreground and background
 * events. Screens can later call the push account and config methods again.
 */
package com.jalronex.tinsecret;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.jalronex.tinsecret.base.ActivityCollector;
import com.jalronex.tinsecret.base.ConfigUtil;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreKey;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sql.NoticeHelper;
import com.jalronex.tinsecret.gsonResponse.PubConfigResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's shared state and start work. The members are static, because screens also call the
 * methods on a new MainApplication() that was never attached; the manifest names the subclass
 * application.MainApplication.
 */
public class MainApplication extends Application implements ReactApplication {

    /**
     * The main screen (set by MainActivity).
     */
    public static Activity activity;
    /**
     * isConnected falls back to this when application is null. onCreate sets it only while it is
     * still null, so an earlier value stays.
     */
    public static Context context;
    /**
     * Set at the start of onCreate and read by getInstance, the config request and the lifecycle
     * tracker; it is null before then.
     */
    public static MainApplication application;
    /**
     * Assigned in onCreate right after StoreHelper.init and null until then.
     */
    public static com.jalronex.tinsecret.base.StoreHelper storeHelper;
    public static IWXAPI iwxapi;
    /**
     * What the next WeChat answer is for: weChatLogin, weChatLoginBind, shareImg, shareText,
     * shareWebpage, shareVideo or shareMiniProgram.
     */
    public static String WECHATTYPE = "";
    public static Class<?> sourceActivityToLoginClazz;
    public static boolean freshHome = false;
    public static boolean freshSmartSelect = false;
    public static boolean freshMessage = false;
    public static boolean freshMy = false;
    public static boolean freshLanguage = false;
    public static boolean showModal = false;
    public static boolean thirdlogin = false;
    /**
     * The FileProvider authority, getPackageName() + ".fileprovider".
     */
    public static String fileProvider;
    public static String DOWNLOAD_URL = UrlUtils.DOWNLOAD_URL;
    public static List<Map<String, String>> addressList;

    /**
     * Started activities; 0 means the app is in the background.
     */
    private static int startedCount = 0;

    /**
     * The React Native host of the RN shell: its packages give JS the native modules (NativeAlipay,
     * NativeEventModule) and the view TestView.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        // Developer support is off, so the host runs the packaged JS bundle without the React
        // Native dev tools.
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new ExampleReactPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public static MainApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that every later step, including the config request built with application
        // as its context, sees a non-null instance.
        application = this;
        org.litepal.LitePal.initialize(this);
        if (context == null) {
            context = this;
        }
        // For a package a.b this gives a.b.fileprovider. It has to equal the FileProvider
        // authority declared in the manifest, or shared files do not resolve.
        fileProvider = getPackageName() + ".fileprovider";
        // init must run before getInstance. storeHelper must be set before saveVersion, the
        // lifecycle tracker and the config logic, because all of them call it.
        com.jalronex.tinsecret.base.StoreHelper.init(this);
        storeHelper = com.jalronex.tinsecret.base.StoreHelper.getInstance();
        saveVersion();

        // The third argument asks the SDK to check the WeChat app's signature. registerApp then
        // ties this app id to WeChat, so login and share answers can come back.
        iwxapi = WXAPIFactory.createWXAPI(this, ConfigUtil.WECHATI, true);
        iwxapi.registerApp(ConfigUtil.WECHATI);

        EventProcessor.getInstance().setContext(this);
        // notice.db of the notice centre (NoticeManager), shared by all users of this device.
        NoticeHelper.getInstance().setContext(this).setDbPath(getFilesDir().getPath());
        // buildHelper is called on the same singleton after setContext and setDbPath have given it
        // the context and the files directory.
        NoticeHelper.getInstance().buildHelper(1);

        LiveInitUtil.init(this);

        com.priberio.sdk.SDKManager.initialize(this);
        com.priberio.decode.authorization.SDKManager.getInstance().initialize(this);

        // Registered before any activity of the app starts, so startedCount begins counting from
        // zero.
        registerActivityLifecycleCallbacks(new AppLifecycle());

        initPush(this);

        // On first start (no flag) or after a failed fetch, the default urls are written and the
        // flag is set to FAIL. A flag of Success keeps the last fetched values until the next
        // fetch replaces them.
        if (TextUtils.isEmpty(storeHelper.getString(StoreKey.configSuccess))
                || StoreKey.FAIL.equals(storeHelper.getString(StoreKey.configSuccess))) {
            StoreKey.configDefault(storeHelper);
            storeHelper.setString(StoreKey.configSuccess, StoreKey.FAIL);
        }
        // Runs whatever the flag says, so each launch asks for fresh config.
        getIsabroadNewAndConfig();
    }

    /**
     * The version prefs the screens and requests read (versionName, versionCode).
     */
    private void saveVersion() {
        try {
            // If the package lookup throws, the previous versionName and versionCode stay stored;
            // osStr below is written either way.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            storeHelper.setString("versionName", info.versionName);
            // Stored as text, e.g. versionCode 12 becomes "12", since the store holds strings.
            storeHelper.setString("versionCode", String.valueOf(info.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        storeHelper.setString("osStr", "Android " + android.os.Build.VERSION.RELEASE);
    }

    private void initPush(Context ctx) {
        // The push service is initialized before register. Both callbacks only log, so a failed
        // registration is not retried here.
        PushServiceFactory.init(ctx);
        PushServiceFactory.getCloudPushService().register(ctx, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("aliPush", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.i("aliPush", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Finishes every activity and ends the process.
     */
    public void exit() {
        // Finishes the collected activities, then the main activity if it is still open, then
        // kills the process. Nothing after killProcess runs.
        ActivityCollector.finishAll();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean isConnected() {
        // Prefers the attached application and falls back to context. The answer is false when
        // there is neither, when there is no ConnectivityManager, or when there is no active
        // network.
        Context ctx = application != null ? application : context;
        if (ctx == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 推送账号绑定
     */
    public void bindAccount(String account) {
        LogUtils.i("aliPush", "account--->" + account);
        // The outcome is only logged, so callers cannot tell whether the account was bound.
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("aliPush", "aliPush绑定账号成功");
            }

            @Override
            public void onFailed(String s, String s1) {
                LogUtils.i("aliPush", "aliPush绑定账号失败");
            }
        });
    }

    /**
     * 推送账号解绑
     */
    public void unbindAccount() {
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("aliPush", "aliPush账号解绑成功");
            }

            @Override
            public void onFailed(String s, String s1) {
                LogUtils.i("aliPush", "aliPush账号解绑失败");
            }
        });
    }

    /**
     * Picks the route: the one the user chose ("0" mainland, "1" overseas), otherwise the region
     * of the SIM card or, without one, of the device locale. Stores it as isabroad and fetches the
     * public config for it.
     */
    public void getIsabroadNewAndConfig() {
        String isabroad;
        String routeType = storeHelper.getString("routeType");
        // A stored choice of exactly "0" or "1" wins. Any other value, including none, falls
        // through to detection.
        if ("0".equals(routeType) || "1".equals(routeType)) {
            isabroad = routeType;
        } else {
            String country = "";
            try {
                // Uses application, so onCreate must have run first. A thrown exception leaves
                // country empty, and the locale is used instead.
                TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    country = telephonyManager.getSimCountryIso();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(country)) {
                country = Locale.getDefault().getCountry();
            }
            // Only China maps to "0": a SIM iso of "cn" gives "0", and no SIM with locale "US"
            // gives "1". equalsIgnoreCase matches both the lower-case SIM code and the upper-case
            // locale code.
            isabroad = "cn".equalsIgnoreCase(country) ? "0" : "1";
        }
        LogUtils.i("config=", "isabroad----->" + isabroad);
        // Stored before the request, so later reads see the route even if the fetch fails.
        storeHelper.setString("isabroad", isabroad);
        pubConfig(isabroad);
    }

    /**
     * Fetches the public config (CDN hosts and H5 page urls) for the route and stores each url
     * under its key; confSuc tells whether it arrived ("1") or the defaults stay ("0").
     */
    public void pubConfig(String routeType) {
        RequestParams params = new RequestParams();
        params.put("isabroad", routeType);
        // The request is asynchronous. This method returns at once, and the flag changes only in
        // the callbacks.
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.PubConfig, params, application), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("config=", "success----->" + responseObj.toString());
                try {
                    PubConfigResponse response = new Gson().fromJson(responseObj.toString(), PubConfigResponse.class);
                    // A missing body, a false status or no res counts as failure, and the stored
                    // values stay as they were.
                    if (response == null || !response.isStatus() || response.getRes() == null) {
                        storeHelper.setString(StoreKey.configSuccess, StoreKey.FAIL);
                        return;
                    }
                    PubConfigResponse.ResBean res = response.getRes();
                    // Each field is written only when non-empty, so a missing field keeps its
                    // earlier or default value.
                    if (res.getCdnDomain() != null) {
                        if (!TextUtils.isEmpty(res.getCdnDomain().getResource())) {
                            storeHelper.setString(StoreKey.resource, res.getCdnDomain().getResource());
                        }
                        if (!TextUtils.isEmpty(res.getCdnDomain().getPublicX())) {
                            storeHelper.setString(StoreKey.pbResource, res.getCdnDomain().getPublicX());
                        }
                    }
                    if (!TextUtils.isEmpty(res.getTheme())) {
                        storeHelper.setString(StoreKey.theme, res.getTheme());
                    }
                    if (!TextUtils.isEmpty(res.getMainVenueShow())) {
                        storeHelper.setString(StoreKey.mainVenueShow, res.getMainVenueShow());
                    }
                    // The h5 object is read from the raw JSON because its keys are not fixed
                    // fields. Each non-empty string is stored under its own key, e.g. h5
                    // {"help":"x"} writes pref help = x.
                    JSONObject h5 = new JSONObject(responseObj.toString()).getJSONObject("res").optJSONObject("h5");
                    if (h5 != null) {
                        Iterator<String> keys = h5.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = h5.optString(key);
                            if (!TextUtils.isEmpty(value)) {
                                storeHelper.setString(key, value);
                            }
                        }
                    }
                    // Success is set only after every value is written. An exception partway
                    // through marks FAIL but keeps the values already stored.
                    storeHelper.setString(StoreKey.configSuccess, StoreKey.Success);
                } catch (Exception e) {
                    e.printStackTrace();
                    storeHelper.setString(StoreKey.configSuccess, StoreKey.FAIL);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogUtils.i("config=", "fail----->" + reasonObj.toString());
                storeHelper.setString(StoreKey.configSuccess, StoreKey.FAIL);
            }
        })));
    }

    /**
     * Follows the started activities: when none is left the app went to the background
     * (INBACKSTAGE, usage time sent); when one starts again it came back.
     */
    private static class AppLifecycle implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from 0 to 1 while INBACKSTAGE is set counts as a return to the
            // foreground. Clearing the flag makes the event fire once per return.
            startedCount++;
            if (startedCount == 1 && UrlUtils.INBACKSTAGE) {
                UrlUtils.INBACKSTAGE = false;
                TrajectoryUtil.record(application, storeHelper, 3);
                try {
                    // Exceptions from the event handler are caught, so a failure there does not
                    // stop the activity from starting.
                    EventProcessor.getInstance().handleEvent(EventProcessor.AppDidBecomeActive, new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When switching screens, the new activity starts before the old one stops, so the
            // count goes 1, 2, 1 and stays above zero. Only leaving the app brings it to 0.
            startedCount--;
            if (startedCount <= 0) {
                // Clamped to zero, so an extra stop cannot leave the count negative and hide the
                // next return.
                startedCount = 0;
                UrlUtils.INBACKSTAGE = true;
                TrajectoryUtil.record(application, storeHelper, 2);
                try {
                    EventProcessor.getInstance().handleEvent(EventProcessor.AppDidEnterBackground, new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
