// Stand-in for the ChinaUMS pay SDK's com.chinaums.pppay.unify.UnifyPayRequest (not served by any
// registry here): the pay channel and the order data the server signed.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
