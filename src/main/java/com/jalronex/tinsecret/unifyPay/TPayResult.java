/*
 * Carries a payment callback's error code and message, both set by the constructor.
 */
package com.jalronex.tinsecret.unifyPay;

/**
 * Function: 支付回调
 */
public class TPayResult {

    //错误码
    public String errCode;
    //错误信息
    public String errStr;

    public TPayResult(String errCode, String errStr){
        this.errCode = errCode;
        this.errStr = errStr;
    }

}
