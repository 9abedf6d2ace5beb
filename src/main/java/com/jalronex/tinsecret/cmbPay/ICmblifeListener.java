package com.jalronex.tinsecret.cmbPay;

import java.util.Map;

/**
 * SDK回调监听器
 */
public interface ICmblifeListener {

	/**
	 * 
	 * @param requestCode 字符串 请求响应标识,此值来自于主动调用的入参
	 * @param resultMap Map 支付结果，支付结果：respCode
	 */
    public void onCmblifeCallBack(String requestCode, Map<String, String> resultMap);

}
