/*
 * Records the result of each camera autofocus pass in the global Constants.CAMERA_AUFO_IS_SUCCESS
 * flag. CameraPreviewCallback reads that flag and only decodes frames while it is true.
 * CameraManager clears the flag before every autofocus request, so frames stay blocked until the
 * latest focus attempt reports success.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;

import com.priberio.sdk.common.Constants;
import com.priberio.sdk.util.log.Mylog;

public class CameraAutoFocusCallBack implements Camera.AutoFocusCallback {
	private final String logTag = CameraAutoFocusCallBack.class.getSimpleName();
	private CameraHandler cameraHandler = null;
	
	public CameraAutoFocusCallBack(CameraHandler cameraHandler){
		this.cameraHandler = cameraHandler;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// This runs on each autofocus completion. A failed focus sets the flag to false, so
		// onPreviewFrame skips every frame until a later focus attempt succeeds.
		Constants.CAMERA_AUFO_IS_SUCCESS = success;

		Mylog.e(logTag, "---------------------------onAutoFocus-------------------------------");
	}
}
