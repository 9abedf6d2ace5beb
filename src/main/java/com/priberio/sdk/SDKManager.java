/*
 * Sets up the SDK's global state. initialize requires an Application context, copies device and
 * package details into Constants, then calls SystemManager.init and sdkcheck. sdkcheck measures
 * the time elapsed since a time stored by PreUtils. Within BOOL_AVAILABLE_TIME it loads the API
 * key and default settings; otherwise it clears bool and runs NetWorkManager.sdkCheck2.
 */
package com.priberio.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.priberio.sdk.common.Constants;
import com.priberio.sdk.common.annotation.NotProguard;
import com.priberio.sdk.network.NetWorkManager;
import com.priberio.sdk.util.PreUtils;
import com.priberio.sdk.util.setting.SettingManager;

@NotProguard
public class SDKManager {
	public static final String SDK_BROADTCAST_INTENT_EXTRA_INFO_KEY_ERROR_CODE = "error_code";

	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

	private static final String TAG = SDKManager.class.getSimpleName();
	public static boolean bool = false;

	@NotProguard
	public static void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");

		} else if (!(context instanceof Application)) {
			throw new RuntimeException("context must be an Application Context");
		}
		// A failure here, such as a missing package, is only logged. Fields assigned before the
		// failure stay set, and initialization goes on.
		try {
			Constants.mContext = context;
			Constants.brand = android.os.Build.BRAND;
			Constants.model = android.os.Build.MODEL;
			Constants.osVersion = Build.VERSION.RELEASE;
			Constants.packagename = context.getPackageName();
			Constants.buildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		SystemManager.init(context);
		sdkcheck(context);
	}

	@NotProguard
	public static void loadPhoneImei() {
		try {
			if (Constants.mContext != null) {
				TelephonyManager tm = (TelephonyManager) Constants.mContext.getSystemService(Context.TELEPHONY_SERVICE);
				Constants.imei = tm.getDeviceId();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setUserName(String userName){
		// Null or empty names are stored as "-1", the value Constants.userName starts with.
		if (userName == null|| userName.equals("")){
			userName = "-1";
		}
		Constants.userName = userName;
	}

	/**
	 * Example: a time stored 25 hours ago gives bTime of 90,000,000 ms, which is above 86,400,000,
	 * so the else branch runs.
	 */
	public synchronized static void sdkcheck(Context mContext) {
		long boolTime = PreUtils.getBoolTime(mContext);
		long nowTime = System.currentTimeMillis();
		long bTime = nowTime - boolTime;
		boolean isDelay = bTime >= Constants.BOOL_AVAILABLE_TIME;
		if (!isDelay) {
			NetWorkManager.loadApiKey(mContext);
			SettingManager.getInstance().loadDefaultSettings();
		} else {
			bool = false;
			NetWorkManager.sdkCheck2(mContext);
		}
	}


}
