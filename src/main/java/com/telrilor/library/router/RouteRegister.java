package com.telrilor.library.router;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$library;
import com.alibaba.android.arouter.utils.Consts;
import com.alibaba.android.arouter.utils.DefaultLogger;
import com.telrilor.library.utils.LogUtilsLib;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Registers the route tables (the ARouter$$Root / ARouter$$Providers classes arouter-compiler
 * makes for each module) with ARouter without scanning the APK's dex files, which finds nothing
 * (or fails) when the program runs on a JVM:
 * - each table is registered by class name, as the arouter-register plugin does by adding
 * LogisticsCenter.register(className) calls at build time;
 * - the same class names are written into ARouter's route-map cache for the installed version,
 * so ARouter.init loads them from there instead of scanning.
 * Call it before ARouter.init: init already needs ARouter's own interceptor service route.
 */
public class RouteRegister {

    private static final String[] ROUTE_CLASSES = {
            // ARouter's own services (interceptor, autowired)
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            // com.telrilor.library
            "com.alibaba.android.arouter.routes.ARouter$$Root$$library",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$library",
            // the app (its chat service, community, login and share routes)
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
    };

    private RouteRegister() {
    }

    public static void register(Context context) {
        // LogisticsCenter logs through ARouter.logger, which ARouter.init sets only later
        if (ARouter.logger == null) {
            ARouter.logger = new DefaultLogger();
        }
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String className : ROUTE_CLASSES) {
                register.invoke(null, className);
            }
        } catch (Exception e) {
            LogUtilsLib.e("RouteRegister", "register by class name failed, loading the groups directly: " + e);
            // Without the providers index, services are still found by path.
            try {
                LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
                LogisticsCenter.addRouteGroupDynamic("library", new ARouter$$Group$$library());
            } catch (Exception ex) {
                LogUtilsLib.e("RouteRegister", "route groups not loaded: " + ex);
            }
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                context.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                        .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(ROUTE_CLASSES)))
                        .putString(Consts.LAST_VERSION_NAME, packageInfo.versionName)
                        .putInt(Consts.LAST_VERSION_CODE, packageInfo.versionCode)
                        .commit();
            }
        } catch (Exception e) {
            LogUtilsLib.e("RouteRegister", "route map cache not written: " + e);
        }
    }
}
