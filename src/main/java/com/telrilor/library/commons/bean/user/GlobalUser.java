/*
 * Process-wide holder of the signed-in user, kept as a single enum constant around one UserBean
 * that is null until set. At startup, initUserInfo restores it from the account_user_info
 * preference as JSON. updateByLogin replaces it from a login response, and updateByGetUserInfo
 * merges a profile response into it; both save through saveUser, which writes that same preference
 * key. While no bean is held, the readers return false or empty text, and loginOut clears only
 * memory, not the saved preference.
 */
package com.telrilor.library.commons.bean.user;

import android.text.TextUtils;

import com.telrilor.library.utils.GsonUtils;
import com.telrilor.library.utils.PreferencesUtils;

public enum GlobalUser {

    INSTANCE;

    private UserBean bean;

    GlobalUser() {
        bean = null;
    }

    public boolean isLogin(){

        if(bean != null){
            // All three are needed: a held bean, its login state set, and a non-empty token; a
            // restored bean with an empty ut counts as logged out.
            return bean.isLoginState()&& !TextUtils.isEmpty(bean.getUt());
        }

        return false;
    }

    //获取最新的令牌
    public String getLoginUt(){
        if(bean == null){
            return "";
        }else {
            return bean.getUt();
        }
    }

    /**
     * 获取登录的手机号码
     */
    public String getLoginMobile() {
        if (bean == null) {
            return "";
        } else {
            return bean.getLoginPhone();
        }
    }

    public String getMemberId() {
        if (bean == null) {
            return "";
        } else {
            return bean.getMemberId();
        }
    }

    public UserBean getUserInfo() {

        // With no user, a new empty UserBean is returned but not stored, so changes made to it are
        // lost.
        if (bean == null) {
            return new UserBean();
        } else {
            return bean;
        }

    }

    public void updateUser(UserBean bean) {
        this.bean = bean;
    }


    public void loginOut() {
        this.bean = null;
    }

    //启动的时候进行最初始化的工作
    public void initUserInfo(){
        // Any read or parse failure is printed and ignored, leaving the bean as it was, normally
        // null at startup.
        try {
            String userStr = PreferencesUtils.getString("account_user_info");
            if (!TextUtils.isEmpty(userStr)) {
                this.bean = GsonUtils.fromJson(userStr, UserBean.class);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public void updateByLogin(LoginUserInfoBean loginUserInfoBean) {

        try {
            // The old bean is replaced before the response is read, so if the response or its data
            // is null, the caught exception leaves a partly filled, unsaved bean in place.
            this.bean = new UserBean();
            if (!TextUtils.isEmpty(loginUserInfoBean.ut)) {
                this.bean.setUt(loginUserInfoBean.ut);
            }
            // Both the login user ID and the member ID come from data.id; data.memberId is not
            // read.
            this.bean.setLoginUserId(loginUserInfoBean.data.id);
            this.bean.setLoginPhone(loginUserInfoBean.data.mobile);
            this.bean.setNickname(loginUserInfoBean.data.nickname);
            this.bean.setHeadPicUrl(loginUserInfoBean.data.headPicUrl);
            this.bean.setMemberId(loginUserInfoBean.data.id);
            bean.sex = TextUtils.isEmpty(loginUserInfoBean.data.sex) ? "" : loginUserInfoBean.data.sex;
            bean.birthdayStr = loginUserInfoBean.data.birthdayStr;
            this.bean.addressDetail = loginUserInfoBean.data.addressDetail;
            bean.userAddress = loginUserInfoBean.data.userAddress;
            this.bean.setNimAccount(loginUserInfoBean.data.nimAccount);
            this.bean.setNimToken(loginUserInfoBean.data.nimToken);


            this.bean.setLoginState(true);
            saveUser(bean);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 跟新云信的信息
     */
    public void updateNimUserInfo(String nimAccount,String nimToken) {
        // Creates an empty bean when none is held; the values stay in memory only, since saveUser
        // is not called here.
        if (this.bean == null) {
            this.bean = new UserBean();
        }
        this.bean.setNimAccount(nimAccount);
        this.bean.setNimToken(nimToken);
    }

    public void updateByGetUserInfo(MineUserInfoBean mineUserInfoBean) {

        if(mineUserInfoBean == null) {
            return;
        }
        try {

            // The fields below are merged: each is copied only when non-empty, otherwise the
            // stored value is kept. A null held bean makes these calls throw, and the catch
            // absorbs it.
            if (!TextUtils.isEmpty(mineUserInfoBean.id)) {
                bean.setLoginUserId(mineUserInfoBean.id);
            }

            if (!TextUtils.isEmpty(mineUserInfoBean.mobile)) {
                bean.setLoginPhone(mineUserInfoBean.mobile);
            }

            if (!TextUtils.isEmpty(mineUserInfoBean.nickname)) {
                bean.setNickname(mineUserInfoBean.nickname);
            }

            if (!TextUtils.isEmpty(mineUserInfoBean.headPicUrl)) {
                bean.setHeadPicUrl(mineUserInfoBean.headPicUrl);
            }

            if (!TextUtils.isEmpty(mineUserInfoBean.id)) {
                bean.setMemberId(mineUserInfoBean.id);
            }



            if (mineUserInfoBean.paidMember != null) {
                bean.setPaidMember(mineUserInfoBean.paidMember.paidMember);
            }


            // From here on, sex, birthday and address fields are overwritten even when the
            // response lacks them, with an empty sex stored as empty text.
            bean.sex = TextUtils.isEmpty(mineUserInfoBean.sex) ? "" : mineUserInfoBean.sex;

            bean.birthdayStr = mineUserInfoBean.birthdayStr;
            bean.addressDetail =mineUserInfoBean.addressDetail;
            bean.userAddress = mineUserInfoBean.userAddress;
            bean.setLoginState(true);
            saveUser(bean);

        }catch (Exception e){
            e.printStackTrace();
        }

    }



    private  void  saveUser(UserBean userInfoBean){

        try {
            // The preference write comes first; if serialising or writing throws, the in-memory
            // update below is skipped as well.
            PreferencesUtils.putString("account_user_info", GsonUtils.toJson(userInfoBean));
            GlobalUser.INSTANCE.updateUser(userInfoBean);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
