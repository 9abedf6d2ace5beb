/*
 * Runs SDK key checks and device-model compatibility checks on the shared pool from ThreadManager,
 * and reports each result through a Callback. sdkCheckAsync posts through HttpDataHleper.sdkCheck,
 * stores the raw reply in preferences and reloads settings. checkMachineModelAsync reuses the
 * reply cached under CHECK_MACHINE_KEY while it is younger than DELAY_MACHINE_TIME; otherwise it
 * queries the server again. Both read static state in Constants, chiefly mContext.
 */
package com.priberio.sdk.network;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.pojo.CheckModel;
import com.priberio.sdk.util.PreUtils;
import com.priberio.sdk.util.setting.SettingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  用于异步获取网络数据
 */
public class HttpDataAsynHelper {
	
	private static final String TAG = HttpDataAsynHelper.class.getSimpleName();
	
	
	/** 异步进行 SDK 验证，结果码通过 callback.onCode 返回
	 * @param packageName
	 * @param priberioKey
	 * @param callback
	 */
	public static void sdkCheckAsync(final String packageName, final String priberioKey, final Callback callback){
		// The request and the callback both run on a pool thread, not the caller's thread, so a
		// callback that touches UI must post back to the main thread itself.
		ThreadManager.getInstance().getThreadPool().submit(new Runnable() {
			
			@Override
			public void run() {
				String resultCode = null;
				// A null or empty result skips parsing, so onCode is called with null.
				String  result = HttpDataHleper.sdkCheck(packageName, priberioKey);
				if(result != null && result.length() != 0){
					try {
						JSONObject resultJson = new JSONObject(result);
						if(!resultJson.isNull("code")){
							resultCode = resultJson.getString("code"); 
						}
						// The raw reply is stored under a key built from brand, "_", model and a
						// suffix, before settings are reloaded. For example, brand "X" and model
						// "Y" give "X_Ysdk_check_result".
						PreUtils.setSettingStringValue(Constants.mContext, Constants.brand + "_" + Constants.model + "sdk_check_result", result);
						//重新请求setting
						SettingManager.getInstance().loadDefaultSettings();
					} catch (JSONException e) {			
						e.printStackTrace();
						// A reply that is not valid JSON goes to onError, and the return keeps
						// onCode from also being called.
						callback.onError(e);
						return;
					}
				}
				// Receives the server's "code" string unchanged, or null when there was no reply
				// or the reply had no "code".
				callback.onCode(resultCode);
			}
		});
		
	}
	
	/**************************************
	 * 检测机型，用于对不兼容机型进行判定
	 ***************************************/
	public static void  checkMachineModelAsync(final String brand, final String suntechkey, final String ostype, final Callback callback){
		ThreadManager.getInstance().getThreadPool().submit(new Runnable() {
			
			@Override
			public void run() {
				String resultTemp = null;
				String resultCode = null;
				
				// Without a context there is no preference cache to read, so the server is always
				// queried.
				if(Constants.mContext == null){
					resultTemp = HttpDataHleper
							.checkMachineModel(brand, suntechkey, ostype);
					if (resultTemp != null && resultTemp.length() > 0 && Constants.mContext != null) {
						PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, System.currentTimeMillis());
						PreUtils.setSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY, resultTemp);
					}
				}else{
					long time = PreUtils.getSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY);
					// A stored time of 0 or less means there is no usable cache, either because
					// nothing was saved yet or because a parse failure reset it below.
					if(time <= 0){
						resultTemp = HttpDataHleper
								.checkMachineModel(brand, suntechkey, ostype);
						// Only a non-empty reply is cached and stamped, so a failed request leaves
						// the time unset and the next call queries again.
						if (resultTemp != null && resultTemp.length() > 0) {
							PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, System.currentTimeMillis());
							PreUtils.setSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY, resultTemp);
						}
					}else{
						// The cache expires strictly after DELAY_MACHINE_TIME. With D as that
						// value, a reply saved at t is refreshed at t+D+1 but reused at exactly
						// t+D.
						if((System.currentTimeMillis() - time) > Constants.DELAY_MACHINE_TIME){
							resultTemp = HttpDataHleper
									.checkMachineModel(brand, suntechkey, ostype);
							if (resultTemp != null && resultTemp.length() > 0) {
								PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, System.currentTimeMillis());
								PreUtils.setSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY, resultTemp);
							}
						}else{
							// Inside the window, the cached string is used and no request is made.
							resultTemp = PreUtils.getSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY);
						}
					}
				}
				
				CheckModel checkModel = null;
				// A reply of "-1" counts as no answer, so resultCode stays null.
				if (resultTemp != null && resultTemp.length() > 0 && !resultTemp.equals("-1")) {
					try {
						checkModel = JSON.parseObject(resultTemp, CheckModel.class);
					} catch (RuntimeException e) {
						if (Constants.mContext != null) {
							// Zeroing the time makes the next call fetch again instead of reusing
							// a cached string that cannot be parsed.
							PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, 0L);
						}
					}
					if (checkModel != null && checkModel.getCode() != null
							&& checkModel.getCode().length() > 0) {
						// Code "1" maps to "0" and "40001" maps to "1". Any other non-empty code
						// also maps to "0", so only "40001" yields "1".
						if (checkModel.getCode().equals("1")) {
							resultCode = "0";
						} else if (checkModel.getCode().equals("40001")) {
							resultCode = "1";
						} else {
							resultCode = "0";
						}
					} 	
				}
				
				// resultCode is null for an empty reply, "-1", a parse failure or a missing code.
				callback.onCode(resultCode);
			}
		});
	}
	
	/**
	 * The checks in this file call only onCode and onError. onData carries the Bundle built by
	 * SendCodeRunnable.
	 */
	public static interface Callback {

		/**
		 * 错误
		 * 
		 * @param e
		 */
		void onError(Exception e);

		/** 备用
		 * @param data
		 */
		void onData(Bundle data);
		
		void onCode(String code);

	}

	
}
