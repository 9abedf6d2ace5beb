/*
 * Links the network helpers to SDK state and to the scan listeners. sdkCheck2 loads the key from
 * manifest meta-data into Constants.suntehckey, runs the asynchronous check, and sets
 * SDKManager.bool and the saved check time from the result. sendProduct uploads a scan on the
 * calling thread and turns the server reply into a ScanManager listener event. handleCallbackData
 * maps reply codes and the "erpip" URL onto FAIL, QCCODE_SUCCESS or SCAN_MODE_ERROR.
 */
package com.priberio.sdk.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.priberio.sdk.SDKManager;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.callback.ScanListener;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.pojo.CallbackData;
import com.priberio.sdk.pojo.Product;
import com.priberio.sdk.util.PreUtils;
import com.priberio.sdk.util.log.Mylog;

public class NetWorkManager {
	
	private static final String TAG  = NetWorkManager.class.getSimpleName();
	
	/**************
	 * 检查授权码
	 * 
	 * @param context
	 *******************************/
	public static void sdkCheck2(final Context context) {
		if (context != null) {
			Log.e("sdkCheck", "sdkCheck(), 进行授权码检测");
			String packageName = context.getPackageName();

			// loadApiKey overwrites the key only when the meta-data entry exists, so a key set
			// earlier survives a manifest that lacks it.
			loadApiKey(context);
			if (Constants.suntehckey == null
					|| Constants.suntehckey.length() == 0) {
				Log.e("", "授权码没有配置.");
				return;
			}

			// Whitespace is trimmed from both values before they are sent.
			HttpDataAsynHelper.sdkCheckAsync(packageName.trim(),
					Constants.suntehckey.trim(),
					new HttpDataAsynHelper.Callback() {

						@Override
						public void onError(Exception e) {

							SDKManager.bool = false;

							PreUtils.saveBoolTime(Constants.mContext, 0);
							Mylog.e(TAG,
									"--------------------------onError ------sdkcheck-----------------------------------------");
							// A reply that cannot be parsed clears the flag and the time, then
							// starts another check with Constants.mContext. The cycle repeats as
							// long as replies fail to parse; a null mContext ends it in the else
							// branch.
							sdkCheck2(Constants.mContext);
							Log.e("", "sdk 验证失败");
						}

						@Override
						public void onData(Bundle data) {
						}

						@Override
						public void onCode(String code) {
							// Only code "0" passes. A null or any other code clears the flag and
							// resets the stored time to 0.
							if (code != null && code.equals("0")) {
								Log.e(TAG, "授权码 验证通过");
								SDKManager.bool = true;
								PreUtils.saveBoolTime(Constants.mContext,
										System.currentTimeMillis());
							} else {// 验证失败，首先关闭扫码的功能并且重置本地时间戳 同时设置标识
								SDKManager.bool = false;
								PreUtils.saveBoolTime(Constants.mContext, 0);
								Log.e(TAG, "授权码 验证失败");
							}
						}
					});
		} else {
			Log.e(TAG, "context 异常");
		}
	}
	
	public static void sendProduct(Product product, boolean errModel) {
		
		if(product != null){
			String result = HttpDataHleper.sendCodeInformation(product);
			// The scan is uploaded in every case, but listeners fire only when counterfeit is not
			// the FAIL value.
			if(product.counterfeit != Product.CheckResult.FAIL.value){
				handleCallbackData(errModel, result);
				return;
			}
			Mylog.e(TAG, "鉴伪失败, 已经上传， 不响应监听");
		}
	}
	
	private static void handleCallbackData(boolean errModel, String data) {
		CallbackData callbackData = new CallbackData();
		try {

			// A reply that parses to null triggers a FAIL event. A reply fastjson cannot map
			// throws, and the catch below reports it as FAIL with the exception text.
			callbackData = JSON.parseObject(data, CallbackData.class);
			if (callbackData == null) {
				ScanManager.getInstance().fireListeners(ScanListener.FAIL, "JSON.parseObject(data, CallbackData.class) = null");
			} else {
				Mylog.e(TAG, "callbackData.code = " + callbackData.code);
				Mylog.e(TAG, "callbackData.erpip = " + callbackData.erpip);
				Mylog.e(TAG, "callbackData.msg = " + callbackData.msg);
				Mylog.e(TAG, "callbackData.point = " + callbackData.point);
				Mylog.e(TAG, "isModeError = " + errModel);
				// A non-zero code fires FAIL with "code:msg". For example, code 3 with an empty
				// msg gives "3:null".
				if (callbackData.code != 0) {
					
					if(callbackData.msg == null || callbackData.msg.length() == 0){
						callbackData.msg = "null";
					}
					
					ScanManager.getInstance().fireListeners(ScanListener.FAIL, callbackData.code + ":" + callbackData.msg);
				} else {
					Product product = new Product();
					
					if(callbackData.erpip == null || callbackData.erpip.length() <= 0){
						Mylog.e(TAG, "callbackData.erpip = " + "null");
						ScanManager.getInstance().fireListeners(ScanListener.FAIL, callbackData.code + ":" + "callbackData.erpip = null");
					}else{
						if(!callbackData.erpip.contains("http://") && !callbackData.erpip.contains("https://")){
							callbackData.erpip = "http://" + callbackData.erpip;
						}
						Mylog.e(TAG, "callbackData.erpip = " + callbackData.erpip);
						// errModel picks SCAN_MODE_ERROR over QCCODE_SUCCESS; both events carry
						// the same URL.
						if(!errModel){
							ScanManager.getInstance().fireListeners(ScanListener.QCCODE_SUCCESS, callbackData.erpip);
						}else{
							ScanManager.getInstance().fireListeners(ScanListener.SCAN_MODE_ERROR, callbackData.erpip);
						}
					}
				}
			}
		} catch (Exception e) {
			Mylog.e(TAG, "handleSDKData()中 Exception:" + e.toString());
			ScanManager.getInstance().fireListeners(ScanListener.FAIL, e.toString());
		}
	}
	
	public static void loadApiKey(Context context) {
		String packname = context.getPackageName();
		Bundle metaData = null;

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(packname, PackageManager.GET_META_DATA);
			metaData = appInfo.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (metaData != null) {
			// The key is read from the application meta-data entry named here; a missing entry
			// gives null and is ignored.
			String value = metaData.getString("com.priberio.lbsapi.API_KEY");
			if (value != null) {
				Constants.suntehckey = value;
			}
		}
	}
	
}
