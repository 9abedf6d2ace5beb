package com.jalronex.tinsecret.application;

/**
 * The app's Application (named in the manifest). Its members are those of the root
 * com.jalronex.tinsecret.MainApplication, so both names share one state.
 */
public class MainApplication extends com.jalronex.tinsecret.MainApplication {
}
