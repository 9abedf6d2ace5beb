/*
 * Provides the scan API as a holder-based singleton. It fires each of three listener lists to
 * every registered listener, forwards scan mode and code type to CameraManager as Constants
 * values, and stores location and user details in Constants. startScan registers the camera
 * callbacks, runs the SDK checks while SDKManager.bool is false, and then loads the IMEI. stopScan
 * undoes the callback registration.
 */
package com.priberio.sdk;

import com.ixletra.lib.camera.CameraManager;
import com.priberio.sdk.callback.ScanCheckListener;
import com.priberio.sdk.callback.ScanCodeListener;
import com.priberio.sdk.callback.ScanListener;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.common.annotation.NotProguard;
import com.priberio.sdk.util.setting.SettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@NotProguard
public class ScanManager {
	private ScanManager() {
	}

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * creates the instance exactly once.
	 */
	private static class ScanManagerHolder {
		public static ScanManager instance = new ScanManager();
	}

	public static ScanManager getInstance() {
		return ScanManagerHolder.instance;
	}


	/**
	 * CopyOnWriteArrayList lets listeners register or unregister while fireListeners is iterating.
	 * The other two lists are plain ArrayLists.
	 */
	private List<ScanListener> listeners = new CopyOnWriteArrayList<>();

	public void fireListeners(final int type, final String content) {
		for (ScanListener listener : listeners) {
			listener.onScan(type, content);

		}
	}

	private List<ScanCheckListener> scanCheckListeners = new ArrayList<>();

	public void fireScanCheckListeners(final String content) {
		for (ScanCheckListener scanCheckListener : scanCheckListeners) {
			scanCheckListener.onCheck(content);
		}
	}

	private List<ScanCodeListener> codeListeners = new ArrayList<>();

	/**
	 * Passes errorCode and codeType unchanged to each listener's onSuccess, in registration order.
	 */
	public void fireScanCodeListeners(final int errorCode, final int codeType, final String content) {
		for (ScanCodeListener listener : codeListeners) {
			listener.onSuccess(errorCode, codeType, content);
		}
	}


	/**
	 * Duplicates are not checked, so a listener added twice is called twice per fire.
	 */
	@NotProguard
	public void registerScanListener(ScanListener listener) {
		listeners.add(listener);
	}

	@NotProguard
	public void registerScanCheckListener(ScanCheckListener scanCheckListener) {
		scanCheckListeners.add(scanCheckListener);
	}

	@NotProguard
	public void registerScanCodeListener(ScanCodeListener listener) {
		codeListeners.add(listener);
	}

	/**
	 * remove drops only the first occurrence, so a listener registered twice stays registered
	 * once.
	 */
	@NotProguard
	public void unRegisterScanListener(ScanListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	@NotProguard
	public void unRegisterScanCheckListener(ScanCheckListener scanCheckListener) {
		if (scanCheckListeners.contains(scanCheckListener))
			scanCheckListeners.remove(scanCheckListener);
	}

	@NotProguard
	public void unRegisterScanCodeListener(ScanCodeListener listener) {
		if (codeListeners.contains(listener))
			codeListeners.remove(listener);
	}

	/**
	 * 设置位置信息
	 *
	 * @param longitude
	 * @param latitude
	 * @param address
	 */
	@NotProguard
	public void setLocation(double longitude, double latitude,String address) {
		Constants.longitude = longitude;
		Constants.latitude = latitude;
		Constants.address=address;
	}

	/**
	 * 设置基础信息
	 *
	 * @param userName
	 * @param version
	 */
	@NotProguard
	public void setBaseInfo(String userName, String version) {
		Constants.userName = userName;
		Constants.buildVersion = version;
	}

	/**
	 * 设置扫描模式
	 *
	 * @param scanType 扫描类型
	 */
	@NotProguard
	public void setScanType(int scanType) {
		// SCAN_CODE selects search mode and CHECK_CODE selects discern mode. Any other value
		// leaves the mode unchanged.
		if (scanType == ScanType.SCAN_CODE.value) {
			if (CameraManager.getInstance() != null)
				CameraManager.getInstance().setScanCodeType(Constants.SCAN_CODE_SEARECH_MODE);
		} else if (scanType == ScanType.CHECK_CODE.value) {
			if (CameraManager.getInstance() != null)
				CameraManager.getInstance().setScanCodeType(Constants.SCAN_CODE_DISCERN_MODE);
		}
	}

	/**
	 * 获得扫描模式
	 *
	 * @return 扫描模式，无相机时为 -1
	 */
	@NotProguard
	public int getScanType() {
		if (CameraManager.getInstance() == null)
			return -1;
		else
			return CameraManager.getInstance().getScanCodeType();
	}

	/**
	 * 获得码的类型
	 *
	 * @return 解码类型，无相机时为 -1
	 */
	@NotProguard
	public int getCodeType() {
		if (CameraManager.getInstance() == null)
			return -1;
		else
			return CameraManager.getInstance().getDecodeType();
	}

	/**
	 * 设置码的类型
	 */
	@NotProguard
	public void setCodeType(int codeType) {
		// Values other than PRIBERIO_CODE and QR_CODE are ignored.
		if (codeType == CodeType.PRIBERIO_CODE.value) {
			// PRIBERIO_CODE maps to the SBAR decoder and QR_CODE to the ZBAR decoder.
			if (CameraManager.getInstance() != null)
				CameraManager.getInstance().setDecodeType(Constants.DECODE_TYPE_SBAR);
		} else if (codeType == CodeType.QR_CODE.value) {
			if (CameraManager.getInstance() != null)
				CameraManager.getInstance().setDecodeType(Constants.DECODE_TYPE_ZBAR);
		}
	}

	@NotProguard
	public void setFinishScanUI(boolean isFinishUI){
		// Only stores the flag in Constants; this class never reads it.
		Constants.scanUiFinished = isFinishUI;
	}

	@NotProguard
	public void startScan() {
		// Camera callbacks are registered only when CameraManager has an instance, but the SDK
		// checks below run either way.
		if (CameraManager.getInstance() != null) {
			CameraManager.getInstance().registerAutoFocusCallBack();
			CameraManager.getInstance().registerPreviewCallBack();
		}

		// The flag is read again before sdkcheck, so sdkcheck is skipped if loadDefaultSettings
		// has set it to true.
		if (!SDKManager.bool) {
			SettingManager.getInstance().loadDefaultSettings();
		}
		if (!SDKManager.bool) {
			// Passes Constants.mContext, which SDKManager.initialize sets.
			SDKManager.sdkcheck(Constants.mContext);
		}
		SDKManager.loadPhoneImei();
	}

	@NotProguard
	public void stopScan() {
		// Unregisters the same two callbacks that startScan registered. Listeners and Constants
		// values are left as they are.
		if (CameraManager.getInstance() != null) {
			CameraManager.getInstance().unRegisterAutoFocusCallBack();
			CameraManager.getInstance().unRegisterPreviewCallBack();
		}
	}




}
