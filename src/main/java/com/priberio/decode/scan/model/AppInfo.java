/*
 * Plain holder for four application strings, all null until set and never validated. Its names do
 * not match CodeInfo's packgename, suntechkey or userid, so copying from one class to the other by
 * name would leave those fields null.
 */
package com.priberio.decode.scan.model;

/**
 * 应用信息
 */
public class AppInfo {

    private String lang;
    private String packagename;
    private String sunkey;
    private String userName;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getSunkey() {
        return sunkey;
    }

    public void setSunkey(String sunkey) {
        this.sunkey = sunkey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
