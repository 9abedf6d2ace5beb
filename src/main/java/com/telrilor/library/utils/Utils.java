package com.telrilor.library.utils;

import android.app.Application;

import com.telrilor.library.base.BaseApplication;

/**
 * 保存宿主 Application，供各工具类取得 Context
 */
public final class Utils {

    private static BaseApplication sBaseApplication;

    private Utils() {
    }

    /**
     * 在 BaseApplication.onCreate(app) 之后调用；之后 getApp 返回交给 onCreate 的宿主 Application
     */
    public static void init(BaseApplication app) {
        sBaseApplication = app;
    }

    public static Application getApp() {
        // BaseApplication keeps the host Application once its onCreate(app) has run
        return BaseApplication.getInstance();
    }
}
