/*
 * Event payload reporting whether the user is now logged in.
 */
package com.telrilor.library.event;

/**
 * 登录状态发生改变的通信
 */

public class LoginEvent {

    public boolean isLogin = false;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
