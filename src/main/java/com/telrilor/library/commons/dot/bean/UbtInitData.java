package com.telrilor.library.commons.dot.bean;

/**
 * Payload for init and crash events. setInitParams converts it to JSON and stores it in
 * UbtEvent.data.
 */
public class UbtInitData {
    //bt:init
    public int an;//初始化启动次数
    public String et;//第一次发生的时间
    public String gpsa;//GPS信息
    /*----------------分割线----------------*/
    public String ipc;//IP areaCode码表
    public String ip;//ip地址
    public String pc;//省级代码（数据缺失最高仅到省级不精确到市级，请理解）
    public String pm;//省级名称（数据缺失最高仅到省级不精确到市级，请理解）
    public String gps;//手机gps定位
    /*----------------分割线----------------*/

    /*----------------bt:crash----------------*/
    public String ot;//崩溃时间
    public String bv;//base UT版本
    public String pb;//打包时间


    /*----------------手机属性----------------*/
    public String mac;//当前登录wifi的MAC
    public String ssid;//当前登录wifi的SSID
    public String net;//wifi类型/2G/1.8G/1.18G
    public String mno;//运营商
    public String osv;//操作系统版本
    public String bp;//操作系统补丁版本
    public String dcha;//渠道标识


}
