/*
 * Starts the shared library module inside a host Application. It creates a CommonApplication, runs
 * its onCreate with the given application, and passes the instance to Utils.init. It then runs
 * routing setup, the mapping table, X5, config and the network listener in that order, and finally
 * selects the environment by name.
 */
package com.jalronex.tinsecret;

import android.app.Application;

import com.telrilor.library.commons.common.CommonApplication;
import com.telrilor.library.commons.router.MappingPath;
import com.telrilor.library.config.EvnConstants;
import com.telrilor.library.utils.Utils;

/**
 * 直播初始化设置
 */

public class LiveInitUtil {


    public static void init(Application application) {
        /**
         *通用组件模块
         */
        CommonApplication commonApplication = new CommonApplication();
        commonApplication.onCreate(application);
        /**
         * 默认初始化
         * */
        Utils.init(commonApplication);
        /**
         * AROUTER
         * */
        commonApplication.initRoute(application);
        /**
         * 初始化路由仓库
         */
        MappingPath.initMaping();
        /**
         * 初始化X5
         */
        commonApplication.initX5();
        /**
         * 初始化通用组件配置信息
         */
        commonApplication.initConfig();
        /**
         * 网络变化监听
         */
        commonApplication.netWorkChangeListener();
        /**
         * 设置运行环境
         */
        EvnConstants.updateEvn("ztDev_Evn");

    }
}
