/*
 * Supplies startup steps as separate public methods for a subclass to call from onCreate: route
 * registration followed by ARouter setup, Tencent X5 web core setup, environment settings copied
 * into HttpConfig and the preferences file name, and a connectivity listener. The listener keeps
 * the static isNetConnected flag current and posts a NetWorkStateChangeEvent on EventBus, with 101
 * when a network appears and 100 when it is lost. isNetConnected starts true, so it reads
 * connected until the first callback says otherwise.
 */
package com.telrilor.library.commons.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.base.BaseApplication;
import com.telrilor.library.commons.event.NetWorkStateChangeEvent;
import com.telrilor.library.config.EvnConstants;
import com.telrilor.library.config.HttpConfig;
import com.telrilor.library.router.RouteRegister;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.PreferencesUtils;
import com.tencent.smtt.sdk.QbSdk;

import org.greenrobot.eventbus.EventBus;

/**
 * Application入口，用于各个模块初始化
 */

public class CommonApplication extends BaseApplication {

    /**
     * 当前是否有网络
     */
    public static boolean isNetConnected = true;

    public CommonApplication() {
    }

    /**
     * Only delegates to the base class, and none of the init methods below run unless a subclass
     * calls them, as the debug subclass does.
     */
    @Override
    public void onCreate(Application application) {
        //系统回调
        super.onCreate(application);
    }

    /**
     * 路由初始化
     */
    public void initRoute(Application application) {
        // 扫描 dex 找不到路由表时（如在 JVM 上运行），先登记各模块生成的路由表
        RouteRegister.register(application);
        ARouter.init(application);
    }


    /**
     * 腾讯X5内核初始化
     */
    public void initX5() {
        // Only onViewInitFinished does anything, and it just logs the load flag; the core-init
        // callback is left empty.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                LogUtilsLib.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 配置初始化，与环境有关系的初始化项
     */
    public void initConfig() {
        // SCHEME is not declared in this class, so it is a field inherited from BaseApplication.
        SCHEME = "lyf";
        // Copies whatever environment EvnConstants.CurrentEvn holds at call time; choosing another
        // environment after initConfig leaves these HttpConfig values unchanged.
        HttpConfig.BASE_URL = EvnConstants.CurrentEvn.BASEURL;
        HttpConfig.OpenApi = EvnConstants.CurrentEvn.OPENAPI;
        HttpConfig.H5URL = EvnConstants.CurrentEvn.H5URL;
        // The same flag is passed to LogUtilsLib.debug just below, so this one switch sets both
        // HTTP debug mode and library logging.
        HttpConfig.isDebug = false;
        HttpConfig.URL_CACHE = getExternalCacheDir().getAbsolutePath();
        LogUtilsLib.debug(HttpConfig.isDebug);
        /**
         * 更改SharedPreferences的文件位置
         */
        PreferencesUtils.PREFERENCE_NAME = HttpConfig.USER_CONFIG + EvnConstants._currentEvn;
    }

    /**
     * Picks the mechanism by API level: a NetworkCallback from Lollipop (API 21) on, the
     * connectivity broadcast before that. Both paths write isNetConnected before posting the
     * event, so a subscriber that reads the flag sees the new value.
     */
    public void netWorkChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    connMgr.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            isNetConnected = true;
                            EventBus.getDefault().post(new NetWorkStateChangeEvent(101));
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            isNetConnected = false;
                            EventBus.getDefault().post(new NetWorkStateChangeEvent(100));
                        }

                    });
                }
            } catch (Exception e) {
                // If registering the callback fails, the error is only printed and isNetConnected
                // keeps its previous value, which is true if nothing has changed it.
                e.printStackTrace();
            }
        } else {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The intent's no-connectivity extra sets isNetConnected before the event is
                    // posted.
                    isNetConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    // Example: a broadcast with EXTRA_NO_CONNECTIVITY true sets the flag false and
                    // posts 100; a missing extra defaults to false, so the flag becomes true and
                    // 101 is posted.
                    EventBus.getDefault().post(new NetWorkStateChangeEvent(isNetConnected?101:100));

                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            getInstance().registerReceiver(broadcastReceiver, intentFilter);
        }
    }


}
