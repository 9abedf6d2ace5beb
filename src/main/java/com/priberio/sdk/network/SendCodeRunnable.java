/*
 * Posts a scan code with the key, location and device fields through
 * HttpDataHleper.sendCodeInformation(String), then passes the reply's code, msg, erpip and point
 * to callback.onData as a Bundle. The three fields must be set before the runnable executes, and
 * it runs on whichever thread executes it.
 */
package com.priberio.sdk.network;

import android.os.Bundle;

import com.priberio.sdk.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

class SendCodeRunnable implements Runnable {
	String code;
	String suntechkey;
	HttpDataAsynHelper.Callback callback;
	
	@Override
	public void run() {
		Bundle data = new Bundle();
		try {
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("code", code);
			jsonObject.put("suntechkey", suntechkey);
			// A coordinate of -1 means unknown and is sent as an empty string.
			jsonObject.put("lon", Constants.longitude== -1 ? "":(Constants.longitude)); // 经度
			jsonObject.put("lat", Constants.latitude== -1 ? "":(Constants.latitude)); // 纬度
			
			jsonObject.put("model", Constants.model);
			jsonObject.put("imei", Constants.imei);
			jsonObject.put("userid", "-1");
			     			
			String result = HttpDataHleper.sendCodeInformation(jsonObject.toString());
			// With no reply, a Bundle holding only code "-1" is still delivered through onData.
			if(result == null || result.length() == 0){
				data.putSerializable("code", "-1");
			}else{
				try {
					JSONObject resultJson = new JSONObject(result);
			    	// Each key is copied only when present and non-null, so consumers must handle
			    	// missing entries.
			    	if(!resultJson.isNull("code")){
			    		data.putSerializable("code", resultJson.getString("code"));
			    	}
			    	if(!resultJson.isNull("msg")){
			    		data.putSerializable("msg",resultJson.getString("msg"));
		    		}
			    	if(!resultJson.isNull("erpip")){
			    		data.putSerializable("erpip",resultJson.getString("erpip"));
			    	}
		    		if(!resultJson.isNull("point")){
		    			data.putSerializable("point",resultJson.getString("point"));
		    		}
				} catch (JSONException e) {			
					e.printStackTrace();
					// A reply that is not JSON goes to onError, and the return skips onData.
					callback.onError(e);
					return;
				}
			}
			
			callback.onData(data);
		}catch (Exception e) {
			e.printStackTrace();		
		}			
	}
}
