/*
 * Declares a routed provider contract for payments. It starts a payment from prepay info and a pay
 * type code, and prepares a payment on an Activity with a result listener. It passes a pay type
 * list through handleHuaWeiPayData, which hands a result list to a listener, and it receives
 * activity results from the payment screen.
 */
package com.telrilor.library.commons.service;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.bean.pay.PayTypeListBean;
import com.telrilor.library.commons.bean.pay.PrePayInfoBean;

import java.util.List;

public interface PayService extends IProvider {
    void startPay(PrePayInfoBean prePayInfoBean, String payTypeCode);

    /**
     * Reports the outcome as success or faile, each with a code string.
     */
    public interface PayResultListener{
        void success(String code);
        void faile(String code);
    }
    void readyPay(Activity activity, String payCode, PayResultListener payResultListener);

    void finish();
    public interface HandlePayListDataListener {

        void result(List<PayTypeListBean.PayType> payTypeList);

    }

    void handleHuaWeiPayData(List<PayTypeListBean.PayType> payTypeList, HandlePayListDataListener listener);

    /**
     * 支付页面返回结果的回调
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
