/*
 * A React Native module whose sendTransMisson wraps a name and an optional params map into {name,
 * params} and emits it to JavaScript as a "NativeEvent" device event. The receiver creates a new
 * instance around RnTest.reactApplicationContext for each event, and the module keeps no other
 * state.
 */
package com.jalronex.tinsecret;

import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class NativeEventModule extends ReactContextBaseJavaModule {
	public NativeEventModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}
	@Override
	public String getName() {
		return "NativeEventModule";
	}
	public void sendTransMisson(String name, @Nullable WritableMap params) {
		WritableMap dic = new WritableNativeMap();
		dic.putString("name", name);
		dic.putMap("params", params);
		Log.i("TAG=======",dic.toString());
		// Every event uses the one event name "NativeEvent"; the inner name field, such as
		// "aliMesAndChangeState", tells the events apart.
		getReactApplicationContext()
				.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit("NativeEvent", dic);
	}
}
