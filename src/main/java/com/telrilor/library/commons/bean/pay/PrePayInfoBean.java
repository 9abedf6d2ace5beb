/*
 * Prepayment data handed to payment SDKs. The top level holds WeChat-style fields (prepayid,
 * partnerid, package, noncestr, sign), a UnionPay tn and an order amount. A nested PaymentMessage
 * repeats many of these alongside other gateway values and a PayData block. Both levels are
 * Serializable, and Gson's SerializedName maps the JSON key package to a legal Java field name.
 */
package com.telrilor.library.commons.bean.pay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *@向微信支付传递数据
 *
 */

public class PrePayInfoBean implements Serializable {


    public String out_trade_no;
    public String timestamp;
    public String noncestr;
    public String paymentConfigId;

    /***************************                                                                    微信支付所需信息                          **************************************/
    public String prepayid;
    public String sign;
    public String signMethod;
    public String appid;
    public String partnerid;
    /**
     * package is a reserved word in Java, so the field is named packageX and Gson reads and writes
     * it under the key package.
     */
    @SerializedName("package")
    public String packageX;

    /**银联Tn码*/
    public String tn;
    /**订单金额*/
    public String od;


    public PaymentMessage paymentMessage;


    public static class PaymentMessage implements Serializable {
        /**
         * 订单号
         */
        public String tradeNum;
        public String goodsName;
        public String merchantName;
        public String gateway;
        public String notifyUrl;
        public String appPayUrl;
        public String orderNo;
        public String merchant;
        public String singData;
        public String sign;
        public PayData p_data;


        /**
         * 金额*
         */
        public String amount;
        public String orderId;
        public String app_data;
        public String orderUrl;
        public String PayUrl;

        /**
         * 微信使用
         */
        public String prepayid;
        public String appid;
        public String partnerid;
        /**
         * Same mapping as the top-level packageX: the JSON key is package.
         */
        @SerializedName("package")
        public String packageX;
        public String noncestr;
        public String timestamp;


        public String tn;
        public String out_trade_no;
        public String od;



        /**
         * Separate from appid above; the two keys differ only in case, and Gson matches each one
         * separately.
         */
        public String appId;

        public static class PayData implements Serializable {
            /**
             * Field names start with capitals, and by default Gson matches keys by exact field
             * name, so the JSON keys must use the same case.
             */
            public String Date;
            public String MerchantCode;
            public String MerchantUrl;
            public String MerchantRetUrl;
            public String Amount;
            public String ExpireTimeSpan;
            public String BillNo;
            public String BranchID;
            public String Cono;
        }
    }
}
