/*
 * Serializable set of public fields describing one scan report: device, key, code, time, position,
 * language and scan classification. The OS and package strings start empty rather than null, and
 * the other strings start null.
 */
package com.priberio.sdk.pojo;

import java.io.Serializable;

public  class NewProduct implements Serializable{
    public String userid;
    public String suntechkey;
    public String brand;
    public String model;
    public String imei;
    public String osversion="";
    public String ostype="";
    public String packgename="";
    public String code;
    public String timestamp;
    public String lon;
    public String lat;
    public String addr;
    public String lang;
    public int scantype;//扫描类型：0 扫码、1 查码 2 二维码
    public String type;//二维码类型
    public String counterfeit;//是否涉嫌假冒，0 否  1 是
}
