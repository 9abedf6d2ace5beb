/*
 * Plain holder for a server reply. code is a string, so success is tested by comparing it with "0"
 * as text rather than as a number, and erpip stays null until set.
 */
package com.priberio.decode.scan.result;

/**
 * plugins/scan 的返回：code 为 "0" 时 erpip 为结果页地址
 */
public class GoodsDetails {

    private String code;
    private String msg;
    private String erpip;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErpip() {
        return erpip;
    }

    public void setErpip(String erpip) {
        this.erpip = erpip;
    }
}
