/*
 * Runs the whole startup chain in one onCreate: utilities, then routing, then MappingPath, then
 * X5, then environment config, then the network listener. Routing is set up before
 * MappingPath.initMaping is called.
 */
package com.telrilor.library.commons.common;

import android.app.Application;

import com.telrilor.library.commons.router.MappingPath;
import com.telrilor.library.utils.Utils;

/**
 * Application入口，用于各个模块初始化
 */

public class DebugCommonApplication extends CommonApplication {

    @Override
    public void onCreate(Application application) {
        //系统回调
        super.onCreate(application);
        Utils.init(this);
        //各个模块的初始化
        initRoute(application);
        MappingPath.initMaping();
        initX5();
        initConfig();
        netWorkChangeListener();
    }
}
