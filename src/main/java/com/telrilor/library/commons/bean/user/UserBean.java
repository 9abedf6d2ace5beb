/*
 * Serializable user record that mixes private fields reached through accessors with public profile
 * fields. Every field starts false or null after the no-argument constructor.
 */
package com.telrilor.library.commons.bean.user;

import java.io.Serializable;

/**
 * 当前登录用户的信息，以 json 保存在 account_user_info 中
 */
public class UserBean implements Serializable {

    /**
     * Read and written only through the is/get/set pairs below; the two boolean fields use the
     * "is" prefix for their getters.
     */
    private boolean loginState;
    private String ut;
    private String loginPhone;
    private String memberId;
    private String loginUserId;
    private String nimAccount;
    private String nimToken;
    private boolean paidMember;

    /**
     * Public and also reachable directly. nickname and headPicUrl have accessors as well, so both
     * routes reach the same value. sex, birthdayStr, addressDetail and userAddress have no
     * accessors.
     */
    public String nickname;
    public String headPicUrl;
    public String sex;
    public String birthdayStr;
    public String addressDetail;
    public String userAddress;

    public UserBean() {
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getLoginPhone() {
        return loginPhone;
    }

    public void setLoginPhone(String loginPhone) {
        this.loginPhone = loginPhone;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    /**
     * Reads the same public field that callers can also read directly.
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public String getNimAccount() {
        return nimAccount;
    }

    public void setNimAccount(String nimAccount) {
        this.nimAccount = nimAccount;
    }

    public String getNimToken() {
        return nimToken;
    }

    public void setNimToken(String nimToken) {
        this.nimToken = nimToken;
    }

    public boolean isPaidMember() {
        return paidMember;
    }

    public void setPaidMember(boolean paidMember) {
        this.paidMember = paidMember;
    }
}
