package com.jalronex.tinsecret.base.bean;

/**
 * EventBus event: the login state changed, so the open H5 pages are told (userStatusOnChange).
 */
public class CallH5 {

    public CallH5() {
    }
}
