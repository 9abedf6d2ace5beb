/*
 * Plain holder for five device strings, all null until set. Nothing here reads the device, so the
 * caller supplies every value, including the IMEI, and osVersion must be mapped to CodeInfo's
 * osversion field by hand.
 */
package com.priberio.decode.scan.model;

/**
 * 手机信息
 */
public class PhoneInfo {

    private String imei;
    private String brand;
    private String model;
    private String ostype;
    private String osVersion;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOstype() {
        return ostype;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
