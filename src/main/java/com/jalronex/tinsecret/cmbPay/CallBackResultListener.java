/*
 * Receives an order number with its "success" or "fail" result.
 */
package com.jalronex.tinsecret.cmbPay;

public interface CallBackResultListener {
    void payResult(String payOrderNo, String payResult);
}
