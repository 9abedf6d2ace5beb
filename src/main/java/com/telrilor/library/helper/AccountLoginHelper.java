/*
 * Keeps the signed-in account in preferences: string fields under fixed keys, and the login user
 * bean as JSON under login_user_info. saveUserInfo also pushes the bean into GlobalUser. LoginOut
 * resets GlobalUser and blanks every key listed, so the string getters afterwards return blank
 * values.
 */
package com.telrilor.library.helper;

import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.bean.user.LoginUserInfoBean;
import com.telrilor.library.commons.bean.user.UserBean;
import com.telrilor.library.utils.GsonUtils;
import com.telrilor.library.utils.PreferencesUtils;

public class AccountLoginHelper {

    public static void saveUserInfo(LoginUserInfoBean mUser) {
        try {
            // GlobalUser is updated first; if that throws, the catch also skips the preference
            // write, and the error is only printed.
            GlobalUser.INSTANCE.updateByLogin(mUser);
            PreferencesUtils.putString("login_user_info", GsonUtils.toJson(mUser));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LoginUserInfoBean getUserInfo() {
        LoginUserInfoBean mUser = null;
        // Any read or parse failure is caught and printed, leaving the result null.
        try {
            String userJsonStr = PreferencesUtils.getString("login_user_info");
            mUser = GsonUtils.fromJson(userJsonStr, LoginUserInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUser;
    }

    public static UserBean getAccountInfo() {
        UserBean mUser = null;
        try {
            // In this class account_user_info is only blanked by LoginOut and never written.
            String userJsonStr = PreferencesUtils.getString("account_user_info");
            mUser = GsonUtils.fromJson(userJsonStr, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUser;
    }

    public static void saveToken(String token) {
        PreferencesUtils.putString("token", token);
    }

    public static String getToken() {
        // The string getters default to blank when a key is absent, which matches the blank value
        // LoginOut writes, so never-set and logged-out states read the same.
        return PreferencesUtils.getString("token", "");
    }

    public static void saveAnchorId(String anchorid) {
        PreferencesUtils.putString("account_user_anchorid", anchorid);
    }

    public static void saveAnchorNum(String anchorNum) {
        PreferencesUtils.putString("account_user_anchornum", anchorNum);
    }

    public static String getAnchorId() {
        return PreferencesUtils.getString("account_user_anchorid", "");
    }

    public static String getAnchorNum() {
        return PreferencesUtils.getString("account_user_anchornum", "");
    }

    public static void saveUId(String uid) {
        PreferencesUtils.putString("account_user_id", uid);
    }

    public static String getUId() {
        return PreferencesUtils.getString("account_user_id", "");
    }

    public static void saveMemberId(String memberId) {
        PreferencesUtils.putString("user_memberId", memberId);
    }

    public static String getMemberId() {
        return PreferencesUtils.getString("user_memberId", "");
    }

    public static void saveMobile(String mobile) {
        PreferencesUtils.putString("user_mobile", mobile);
    }

    public static String getMobile() {
        return PreferencesUtils.getString("user_mobile", "");
    }

    /**
     * Overwrites keys with blank strings instead of removing them; the nimaccount and nimtoken
     * keys are cleared here, though this class has no setters for them.
     */
    public static void LoginOut() {
        GlobalUser.INSTANCE.loginOut();
        PreferencesUtils.putString("token", "");
        PreferencesUtils.putString("login_user_info", "");
        PreferencesUtils.putString("user_mobile", "");
        PreferencesUtils.putString("user_memberId", "");
        PreferencesUtils.putString("account_user_info", "");
        PreferencesUtils.putString("account_user_nimaccount", "");
        PreferencesUtils.putString("account_user_nimtoken", "");
        PreferencesUtils.putString("account_user_anchorid", "");
        PreferencesUtils.putString("account_user_anchornum", "");
        PreferencesUtils.putString("account_user_id", "");
    }
}
