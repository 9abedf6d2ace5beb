/*
 * Keeps the name in a static field, so every instance shares one value, which starts as an empty
 * string rather than null.
 */
package com.priberio.decode.scan.client.store;

/**
 * 保存用户名，供之后的 setAppInfo 取回
 */
public class UserNameStore {

    private static String userName = "";

    public String getUserName() {
        return userName;
    }

    public void saveUserName(String name) {
        userName = name;
    }
}
