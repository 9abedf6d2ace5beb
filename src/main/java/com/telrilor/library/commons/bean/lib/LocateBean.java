/*
 * Serializable record pairing the current position with one store's coordinates, name and distance
 * text, with no logic beyond field assignment.
 */
package com.telrilor.library.commons.bean.lib;

import java.io.Serializable;

/**
 * @Description: 定位实体类
 */
public class LocateBean implements Serializable {
    public double myLon;//当前位置 经度
    public double myLan;//当前位置 纬度

    public double storeLon;//门店经度
    public double storeLan;//门店纬度
    public String storeName;//门店名字
    public String distanceUnified;//门店距离
    public LocateBean() {
    }

    /**
     * Argument order matches the fields: current longitude and latitude first, then the store's.
     */
    public LocateBean(double myLon, double myLan, double storeLon, double storeLan, String storeName, String distanceUnified) {
        this.myLon = myLon;
        this.myLan = myLan;
        this.storeLon = storeLon;
        this.storeLan = storeLan;
        this.storeName = storeName;
        this.distanceUnified = distanceUnified;
    }
}
