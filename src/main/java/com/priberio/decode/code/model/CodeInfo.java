/*
 * Plain holder for the fields of one scan report, all strings and all null until set. It does no
 * formatting, validation or defaulting, so whoever fills it decides the timestamp format, the
 * coordinate precision and every other encoding.
 */
package com.priberio.decode.code.model;

/**
 * 发送到 plugins/scan 的码信息
 */
public class CodeInfo {

    private String code;
    private String timestamp;
    /**
     * ScanType.getValue returns an int, so storing a scan type here needs an explicit conversion
     * to a string.
     */
    private String scantype;
    private String counterfeit;
    private String addr;
    /**
     * Latitude and longitude are kept as text, and no numeric parse or range check happens here.
     */
    private String lat;
    private String lon;
    /**
     * imei, brand, model and ostype match PhoneInfo's field names.
     */
    private String imei;
    private String brand;
    private String model;
    private String ostype;
    /**
     * Spelled osversion, while PhoneInfo uses osVersion, so code that copies between the two by
     * matching names would miss this field.
     */
    private String osversion;
    private String packgename;
    private String suntechkey;
    private String userid;
    private String lang;
    private String sdkVersion;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getScantype() {
        return scantype;
    }

    public void setScantype(String scantype) {
        this.scantype = scantype;
    }

    public String getCounterfeit() {
        return counterfeit;
    }

    public void setCounterfeit(String counterfeit) {
        this.counterfeit = counterfeit;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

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

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getPackgename() {
        return packgename;
    }

    public void setPackgename(String packgename) {
        this.packgename = packgename;
    }

    public String getSuntechkey() {
        return suntechkey;
    }

    public void setSuntechkey(String suntechkey) {
        this.suntechkey = suntechkey;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
