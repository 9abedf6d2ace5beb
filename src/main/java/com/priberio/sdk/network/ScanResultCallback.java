/*
 * Turns asynchronous results into ScanManager listener events: an error becomes FAIL with the
 * exception message, a data Bundle becomes QCCODE_SUCCESS with its "erpip" entry, and codes are
 * ignored.
 */
package com.priberio.sdk.network;

import android.os.Bundle;
import android.util.Log;

import com.priberio.sdk.ScanManager;
import com.priberio.sdk.callback.ScanListener;

class ScanResultCallback implements HttpDataAsynHelper.Callback {

	@Override
	public void onError(Exception e) {
		Log.e("", String.valueOf(e.getMessage()));
		ScanManager.getInstance().fireListeners(ScanListener.FAIL, e.getMessage());
	}

	@Override
	public void onData(Bundle data) {
		// SendCodeRunnable adds "erpip" only when the reply has it, so listeners may receive null
		// here.
		String result = (String) data.get("erpip");
		ScanManager.getInstance().fireListeners(ScanListener.QCCODE_SUCCESS, result);
	}
	
	@Override
	public void onCode(String code) {
	}
	
}
