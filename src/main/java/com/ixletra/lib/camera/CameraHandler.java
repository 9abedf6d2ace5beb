/*
 * Drives the two repeating camera loops on the thread that owns this Handler. Message 0 re-runs
 * the autofocus request and message 1 re-arms the one-shot preview callback, both on the
 * CameraManager singleton. Each of those calls posts the same message again with a delay, so each
 * loop keeps going until its messages are removed.
 */
package com.ixletra.lib.camera;

import android.os.Handler;
import android.os.Message;

public class CameraHandler  extends Handler {
	
	public CameraHandler(){
		
	}

	@Override
	public void handleMessage(Message msg) {
		// Both cases call CameraManager.getInstance(). That call creates a new manager if destroy
		// has cleared the singleton.
		switch (msg.what) {
		case 0:
			if(CameraManager.getInstance() != null)
			{
				CameraManager.getInstance().registerAutoFocusCallBack();
			}
			
			break;

		case 1:

			if(CameraManager.getInstance() != null)
			{
				
				CameraManager.getInstance().registerPreviewCallBack();
			}
			break;

		default:
			break;
		}
	}
	
}
