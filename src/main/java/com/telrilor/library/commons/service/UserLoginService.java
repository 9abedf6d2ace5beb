/*
 * Declares a routed provider contract for the user session: storing the user on login, loading the
 * saved user, logging out, handling expiry, loading global configuration, and registering
 * login-success callbacks under string flags.
 */
package com.telrilor.library.commons.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.bean.user.UserBean;

/**
 * 对用户登录信息以及用户信息的管理
 */

public interface UserLoginService extends IProvider {

    /**
     * 当用户登录成功时，调用此方法。更新用户信息，并且存储用户信息
     */
    void loginSuccess(UserBean user);

    /**
     * 初始化用户信息，主要用于加载本地保存的用户信息
     */
    void initUserInfo();

    /**
     * 用户注销，调用此方法会删除本地用户信息
     */
    void loginOut();

    void userInfoExpire();

    /**
     * 获取app全局配置
     */
    void initGlobalConfig();

    /**
     * 某些页面加载需要依赖登录回调，会加载失败，添加登录的监听
     */
    public interface LoginSuccessCallBack{
        void loginSuccess();
    }

    /**
     * Each callback is registered with a flag string, which is the same key
     * removeLoginSuccessCallBack takes and answers with a boolean.
     */
    void addLoginSuccessCallBack(String flag,LoginSuccessCallBack loginSuccessCallBack);

    boolean removeLoginSuccessCallBack(String flag);
}
