/*
 * Decides whether the SDK is authorized. It first tries a scan configuration cached in SharedPrefs
 * for up to a day, and otherwise posts the package, key, model, OS type and SDK version to
 * plugins/checksdk. On success, either path applies the resulting ScanInfo through
 * DefaultClientInfoSetter, posts it on LiveDataBus under key_sdk_info and sets the static
 * authorized flag. Only the network path also stores the JSON and the time for the next cache
 * check. initialize requires an Application context and starts this flow; once the flag is set,
 * later calls return at once.
 */
package com.priberio.decode.authorization;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.authorization.model.AuthorizationDetails;
import com.priberio.decode.authorization.model.AuthorizationModle;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.model.ScanInfo;
import com.priberio.decode.scan.client.DefaultClientInfoSetter;
import com.priberio.lib.livedata.LiveDataBus;
import com.priberio.lib.net.ApiClient;
import com.priberio.lib.net.callback.ResponseCallback;
import com.priberio.lib.net.subscriber.ResponseSubscriber;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.prefs.SharedPrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SDKManager {

    private final static String TAG = SDKManager.class.getSimpleName();

    /**
     * Static, so every caller sees one value; the response callback also writes it through
     * setAuthorized.
     */
    private static boolean authorized = false;
    /**
     * Equals 86,400,000 ms and is compared with the age of key_authorization_time.
     */
    private final long cacheDurationMillis = 24 * 3600 * 1000; //缓存时效性---默认为一天
    private static SDKManager instance = null;
    private ApiClient netClient;
    private ResponseSubscriber authSubscriber;

    /**
     * Double-checked lazy creation. The second null test inside the class lock keeps two racing
     * threads from each building an instance.
     */
    public static SDKManager getInstance() {
        if(instance == null){
            synchronized (SDKManager.class) {
                if(instance == null){
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    public void changeNetState(boolean isAvailable){
        new DefaultClientInfoSetter().setNetAvailable(isAvailable);
    }

    public void getSDKAuthorizaion(Context context) {

        if (isAuthorization()) {
            return;
        }

        // When no time has been stored and the default 0L is returned, the age equals the current
        // epoch time, which is far past one day, so the request goes to the network.
        long preLoadLocalAuthTime = SharedPrefs.getLong(context, "key_authorization_time", 0L);
        long deltaTime = System.currentTimeMillis() - preLoadLocalAuthTime;
        if(deltaTime < cacheDurationMillis){
            // A fresh but empty or unparsable cache returns false here, so the method falls
            // through to a network request.
            boolean loadRetCode = loadLocatAuthorization(context);
            if (loadRetCode) {
                return;
            }
        }

        // The request is asynchronous. authorized stays false until the response is handled on the
        // main thread.
        requestAuthorization(context);
    }

    /**
     * Returns "" when the package info or its meta-data is missing. Returns null when meta-data
     * exists without the "com.priberio.lbsapi.API_KEY" entry.
     */
    public String getSDKKey(Context context) {
        String packageName = SystemUtil.getPackageName(context);
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;

        String retKey = "";
        try {
            info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle metaData = info != null ? info.metaData : null;
        if (metaData != null) {
            retKey = metaData.getString("com.priberio.lbsapi.API_KEY");
        }
        return retKey;
    }

    public void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Only an Application context passes; an Activity context is rejected before any
        // authorization work starts.
        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }

        getSDKAuthorizaion(context);
    }

    public boolean isAuthorization() {
        return authorized;
    }

    public boolean loadLocatAuthorization(Context context) {
        String jsonCache = SharedPrefs.getString(context, "key_authorization_key", null);

        if (jsonCache == null || jsonCache.length() <= 0) {
            return false;
        }

        ScanInfo configInfo = JSON.parseObject(jsonCache, ScanInfo.class);
        // A null parse result is treated the same as a missing cache.
        if (configInfo == null) {
            return false;
        }

        new DefaultClientInfoSetter().applyScanInfo(configInfo);

        LiveDataBus.getInstance().post("key_sdk_info", configInfo);

        // This path does not refresh key_authorization_time, so the cache expires one day after
        // the last network success.
        authorized = true;

        return true;
    }

    private SDKManager(){

    }

    private void requestAuthorization(Context context) {

        String packagename = Constants.AppInfo.packagename;
        String sunkey = Constants.AppInfo.sunkey;

        AuthorizationModle modle = new AuthorizationModle();
        modle.setPackagename(packagename);
        modle.setSuntechkey(sunkey);
        modle.setModel(SystemUtil.getModel());
        modle.setOstype("0");
        modle.setSdkVersion(Constants.SDKVERSION);

        // The client and subscriber are created once and then reused. Later requests share the
        // same callback, which keeps the context captured on the first call.
        if(netClient == null) {
            netClient = new ApiClient();
        }
        if(authSubscriber == null) {
            authSubscriber = new ResponseSubscriber(new ResponseCallback() {
                @Override
                public void onSubscribe(Disposable d) {
                }
                @Override
                public void onNext(String responseStr) {
                    AuthorizationDetails details =  JSON.parseObject(responseStr, AuthorizationDetails.class);
                    // Only code "0" counts as success. Any other code clears the flag and leaves
                    // the cache untouched.
                    if("0".equals(details.getCode())) {
                        ScanInfo configInfo = new ScanInfo();
                        configInfo.setCameraType(details.getCameraType());
                        configInfo.setMaxDistance(details.getMinDistance());
                        configInfo.setMinDistance(details.getMaxDistance());
                        configInfo.setPicQuality(details.getPicQuality());
                        configInfo.setMaxDotSize(details.getDotSize());

                        new DefaultClientInfoSetter().applyScanInfo(configInfo);
                        LiveDataBus.getInstance().post("key_sdk_info", configInfo);

                        SDKManager.setAuthorized(true);
                        // The applied ScanInfo is cached rather than the raw response, so
                        // loadLocatAuthorization can parse it back as ScanInfo.
                        SharedPrefs.putString(context, "key_authorization_key", JSON.toJSONString(configInfo));
                        SharedPrefs.putLong(context, "key_authorization_time", System.currentTimeMillis());
                    } else {
                        SDKManager.setAuthorized(false);
                    }
                }
                @Override
                public void onError(Throwable e) {
                    // A request failure clears the flag and does not fall back to the cache.
                    SDKManager.setAuthorized(false);
                }
            });
        }

        // The post runs on an IO thread, and the response is delivered on the main thread.
        netClient.createService()
                .post("plugins/checksdk",modle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authSubscriber);
    }

    /**
     * Returns the value it was given, not the previous state.
     */
    public static boolean setAuthorized(boolean authorized) {
        SDKManager.authorized = authorized;
        return authorized;
    }
}
