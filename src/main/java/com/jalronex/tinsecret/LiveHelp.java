/*
 * Static helpers around the shared GlobalUser session: isLogin reads its login flag, logout hands
 * off to AccountLoginHelper, and login packs the given ids and tokens into a LoginUserInfoBean and
 * passes it to GlobalUser.updateByLogin.
 */
package com.jalronex.tinsecret;

import android.text.TextUtils;

import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.bean.user.LoginUserInfoBean;
import com.telrilor.library.commons.service.IMChatService;
import com.telrilor.library.helper.AccountLoginHelper;

/**
 * 直播帮助类
 */

public class LiveHelp {

    private static final String TAG = "LiveHelp";

    /**
     * 判断用户是否登录
     *
     * @return
     */
    public static boolean isLogin() {
        return GlobalUser.INSTANCE.isLogin();
    }

    /**
     * 登出用户
     */
    public static void logout() {
        AccountLoginHelper.LoginOut();
    }

    public static void registerNim(String uid, IMChatService.CallBackListener callBackListener) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

    }

    private static void findAnchorInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
    }

    /**
     * Fills the bean field by field: accountToken goes into the top-level ut field, while id,
     * nickname and the two nim values go into a new detail object. That object must be created
     * first, or the assignments to data would throw NullPointerException.
     */
    public static void login(String uId, String nickName, String accountToken, String nimAccount, String nimToken) {
        LoginUserInfoBean loginUserInfoBean = new LoginUserInfoBean();
        loginUserInfoBean.ut = accountToken;
        loginUserInfoBean.data = new LoginUserInfoBean.UserInfoDetailBean();
        loginUserInfoBean.data.id = uId;
        loginUserInfoBean.data.nickname = nickName;
        loginUserInfoBean.data.nimAccount = nimAccount;
        loginUserInfoBean.data.nimToken = nimToken;
        GlobalUser.INSTANCE.updateByLogin(loginUserInfoBean);
    }
}
