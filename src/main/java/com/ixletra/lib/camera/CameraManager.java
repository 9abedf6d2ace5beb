/*
 * Acts as the single control point for the camera module. A lazily created singleton owns the
 * Camera, the config manager, the handler and both callbacks. openDriver opens camera 0, binds the
 * surface, applies the parameters and starts preview, then starts two self-rescheduling loops:
 * autofocus (handler message 0) and one-shot frame capture (message 1). setDecodeType rewrites the
 * intervals and zoom target held in Constants and reconfigures an open camera. closeDriver stops
 * the callbacks, preview and loops and releases the camera, while destroy only drops references
 * and the singleton.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.priberio.sdk.common.Constants;
import com.priberio.sdk.common.annotation.NotProguard;

/**
 * 该类为camera模块的控制接口类。其他模块与camera模块之间的交互都是通过该类进行交互的
 * 
 *
 */
public class CameraManager {
	// ============================================================================================
	// 单例模式
	private static CameraManager mInstance = null;
	// ============================================================================================
	// 成员变量
	private Camera mCamera = null;
	/**
	 * This instance is created in init and is passed to the camera on every autofocus request.
	 */
	private CameraAutoFocusCallBack mAutoFocusCallBack = null;
	/**
	 * This one instance receives every one-shot frame, so state kept in it persists across frames.
	 */
	private CameraPreviewCallback mPreviewCallBack = null;
	private CameraConfigManager mCameraConfigManager = null;
	private CameraHandler mCameraHandler = null;
	private String TAG = getClass().getSimpleName();

	/**
	 * A value of 0 selects the sbar decoder, and any other value selects zbar; the value is
	 * mirrored into Constants.DECODE_TYPE.
	 */
	private int decodeType = 0;
	private int scanCodeType = 0;

	public CameraManager() {
		init();
	}

	/**
	 * The instance is created on first use. After destroy clears mInstance, the next call builds a
	 * new manager with no camera open.
	 */
	public static CameraManager getInstance() {
		if (mInstance == null) {
			mInstance = new CameraManager();
		}
		return mInstance;
	}
	
	/**
	 * 
	 * @Title: changeAutoFocusIntervalms
	 * @Description: 变更自动对焦的时间
	 * @param iInterval
	 */
	public void changeAutoFocusIntervalms(long iInterval) {
		// Both intervals get the same value. setDecodeType later copies SBAR_AUTOFOCUS_INTERVAL_MS
		// into AUTOFOCUS_INTERVAL_MS when sbar is chosen.
		Constants.SBAR_AUTOFOCUS_INTERVAL_MS = iInterval;
		Constants.AUTOFOCUS_INTERVAL_MS = iInterval;
	}
	
	/**
	 * 
	 * @Title: closeDriver
	 * @Description: 关闭摄像头
	 */
	@NotProguard
	public void closeDriver() {
		// Callbacks are detached before preview stops and the camera is released. If any step
		// throws, mCamera keeps its reference.
		if (mCamera != null) {
			try {
				mCamera.setOneShotPreviewCallback(null);
				mCamera.autoFocus(null);
				mCamera.stopPreview(); // 停止预览
				mCamera.release(); // 释放摄像头
				mCamera = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Removing both pending messages ends the autofocus and capture loops. Without this the
		// handler would keep re-registering them.
		if (mCameraHandler != null) {
			mCameraHandler.removeMessages(1);
			mCameraHandler.removeMessages(0);
		}
	}

	/**
	 * 
	 * @Title: destroy
	 * @Description: 结束摄像头
	 */
	public void destroy() {
		// The camera is not released here, so closeDriver has to run first to free the device.
		mCameraConfigManager = null;
		mCameraHandler = null;
		mAutoFocusCallBack = null;
		mPreviewCallBack = null;
		mInstance = null;
	}

	/**
	 * 
	 * @Title: getCameraPreviewSize
	 * @Description: 获取预览图片大小
	 * @return
	 */
	public Camera.Size getCameraPreviewSize() {
		// This returns null until the camera has been configured. It throws once destroy has
		// nulled the config manager.
		return mCameraConfigManager.getPreviewSize();
	}

	public int getDecodeType() {
		return decodeType;
	}

	public int getScanCodeType() {
		return scanCodeType;
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化
	 */
	public void init() {
		mCameraConfigManager = new CameraConfigManager();
		mCameraHandler = new CameraHandler();
		// The handler is created on the calling thread, so the loop messages run on that thread's
		// Looper.
		mAutoFocusCallBack = new CameraAutoFocusCallBack(mCameraHandler);
		mPreviewCallBack = new CameraPreviewCallback();
	}

	/**
	 * 
	 * @Title: initCameraConfig
	 * @Description: 配置摄像头参数
	 */
	public void initCameraConfig() {
		// This does nothing when no camera is open, so setDecodeType can be called before
		// openDriver.
		if (mCamera != null && mCameraConfigManager != null) {
			mCameraConfigManager.configure(mCamera);
		}
	}

	/**
	 * 
	 * @Title: offLight
	 * @Description: 关闭手电筒
	 */
	@NotProguard
	public void offLight() {
		try {
			if (mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();
				// Switching the flash off needs a full getParameters/setParameters round trip, and
				// failures are only logged.
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 
	 * @Title: openDriver
	 * @Description: 开始启动摄像头并预览
	 * @param holder
	 */
	@NotProguard
	public void openDriver(SurfaceHolder holder) {
		// Any earlier camera is released first, because Camera.open fails while the device is
		// still held.
		closeDriver();
		try {
			if (mCamera == null) {
				mCamera = Camera.open(0);
			}

			if (mCamera != null) {

				// The preview surface and parameters must be in place before startPreview. Only
				// after preview starts do the two loops begin delivering focus results and frames.
				mCamera.setPreviewDisplay(holder);
				initCameraConfig();
				mCamera.startPreview();
				registerPreviewCallBack();
				registerAutoFocusCallBack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: openLight
	 * @Description: 开启手电筒
	 */
	@NotProguard
	public void openLight() {
		try {
			if (mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();// 打开手电筒关键代码
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // 开启。关闭：FLASH_MODE_OFF
				mCamera.setParameters(parameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 
	 * @Title: registerAutoFocusCallBack
	 * @Description: 注册自动聚焦
	 */
	public void registerAutoFocusCallBack() {
		if (mCamera != null) {
			// The flag is cleared before each request, so frames are ignored until this focus pass
			// reports success.
			Constants.CAMERA_AUFO_IS_SUCCESS = false;
			try {
				mCamera.autoFocus(mAutoFocusCallBack);

			} catch (final Exception e) {
				e.printStackTrace();
			}

			// The next autofocus is scheduled through message 0, which calls back into this
			// method. This creates a loop every AUTOFOCUS_INTERVAL_MS.
			if (mCameraHandler != null) {
				// 继续自动聚焦做预览
				mCameraHandler.sendEmptyMessageDelayed(0,
						Constants.AUTOFOCUS_INTERVAL_MS);
			}

		}

	}

	/**
	 * 
	 * @Title: registerPreviewCallBack
	 * @Description: 注册预览监听
	 */
	public void registerPreviewCallBack() {
		if (mCamera != null) {
			// A one-shot callback delivers a single frame. Message 1 re-arms it after
			// PREVIEW_GET_NEXTFRAME_MS, which gives about one frame every 100 ms under sbar or
			// every 500 ms under zbar.
			mCamera.setOneShotPreviewCallback(mPreviewCallBack);
			if (mCameraHandler != null) {
				mCameraHandler.sendEmptyMessageDelayed(1,
						Constants.PREVIEW_GET_NEXTFRAME_MS);
			}

		}
	}

	/**
	 * 
	 * @Title: setDecodeType
	 * @Description: 设置解码类型
	 * @param decodeType 0 - sbar解码，其他 - zbar解码
	 */
	@NotProguard
	public void setDecodeType(int decodeType) {

		// Zero selects sbar with the shorter intervals and SBAR zoom. Any other value selects zbar
		// with the longer intervals and ZBAR zoom.
		this.decodeType = decodeType;
		Constants.DECODE_TYPE = decodeType;
		if (this.decodeType != 0) {
			// zbar解码：解码间隔时间较长
			Constants.AUTOFOCUS_INTERVAL_MS = Constants.ZBAR_AUTOFOCUS_INTERVAL_MS;

			Constants.PREVIEW_GET_NEXTFRAME_MS = 500;

			Constants.CURRENT_CAMERA_ZOOM = Constants.ZBAR_CAMERA_ZOOM;
		} else {
			// sbar解码：解码间隔时间较短
			Constants.AUTOFOCUS_INTERVAL_MS = Constants.SBAR_AUTOFOCUS_INTERVAL_MS;

			Constants.PREVIEW_GET_NEXTFRAME_MS = 100;

			Constants.CURRENT_CAMERA_ZOOM = Constants.SBAR_CAMERA_ZOOM;
		}

		// Reconfiguring applies the new zoom target straight away when a camera is open.
		initCameraConfig();
	}

	/**
	 *
	 * @Title: setScanCodeType
	 * @Description: 设置扫码类型
	 */
	@NotProguard
	public void setScanCodeType(int scanCodeType) {
		this.scanCodeType = scanCodeType;
		// CameraPreviewCallback reads this global value for each frame, so a change affects the
		// next frame captured.
		Constants.SCANCODE_TYPE = scanCodeType;

	}

	/**
	 * 
	 * @Title: unRegisterAutoFocusCallBack
	 * @Description: 注销自动聚焦
	 */
	public void unRegisterAutoFocusCallBack() {
		if (mCamera != null) {
			// Cancelling autofocus and removing message 0 together stop the autofocus loop.
			mCamera.autoFocus(null);

			mCameraHandler.removeMessages(0);
		}
	}

	/**
	 * 
	 * @Title: unRegisterPreviewCallBack
	 * @Description: 注销预览监听，
	 * 
	 */
	public void unRegisterPreviewCallBack() {
		if (mCamera != null) {
			if (mPreviewCallBack != null) {
				// Resetting empties the frame buffer and the in-flight upload ids, so the next
				// frame can be decoded.
				mPreviewCallBack.reset();
			}
			mCamera.setOneShotPreviewCallback(null);

			mCameraHandler.removeMessages(1);
		}
	}
}
