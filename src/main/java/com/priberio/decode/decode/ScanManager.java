/*
 * Public entry point of the scan SDK, reached through a holder-class singleton. It keeps three
 * listener lists that the fire methods call in registration order, with one list for plain scan
 * results, one for result confirmation and one for code results. Most setters only copy values
 * into static fields of Constants or SDKConfig for other code to read. startScan triggers context
 * loading, SDK authorization and IMEI loading, depending on ImeiLoader.loaded and the stored IMEI.
 */
package com.priberio.decode.decode;

import com.priberio.decode.authorization.ImeiLoader;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 对外暴露的扫码管理类
 */
public class ScanManager {
    private final String TAG = ScanManager.class.getSimpleName();
    /**
     * Set to false by stopScan.
     */
    private static boolean isScan = false;

    private List<ScanListener> listeners;
    private List<ScanCheckListener> scanCheckListeners;
    private List<ScanCodeListener> codeListeners;

    public static ScanManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Iterates the live list, so a listener must not register or unregister from inside its
     * callback, or the loop fails with a ConcurrentModificationException.
     */
    public void fireListeners(int state, String msg) {
        for (ScanListener listener : listeners) {
            listener.onScan(state, msg);
        }
    }

    public void fireScanCheckListeners(String msg) {
        for (ScanCheckListener listener : scanCheckListeners) {
            listener.onScanCheck(msg);
        }
    }

    public void fireScanCodeListeners(int codeType, int itemType, String msg) {
        for (ScanCodeListener listener : codeListeners) {
            listener.onScanCode(codeType, itemType, msg);
        }
    }

    /**
     * 注册扫码结果二次确认
     */
    public void registerScanCheckListener(ScanCheckListener listener) {
        // Duplicates are not checked, so the same listener added twice is called twice per fire.
        scanCheckListeners.add(listener);
    }

    /**
     * 注册扫码结果
     */
    public void registerScanCodeListener(ScanCodeListener listener) {
        codeListeners.add(listener);
    }

    /**
     * 扫码结果监听
     *
     * @param listener 外界监听
     */
    public void registerScanListener(ScanListener listener) {
        listeners.add(listener);
    }

    /**
     * 基本信息设置
     */
    public void setBaseInfo(String name, String buildVersion) {
        Constants.AppInfo.userName = name;
        Constants.buildVersion = buildVersion;
    }

    /**
     * 设置扫码界面是否结束
     */
    public void setFinishScanUI(boolean isFinished) {
        Constants.scanUiFinished = isFinished;
    }

    /**
     * 材料码类型，始终返回 -1
     */
    public int getCodeType() {
        return -1;
    }

    /**
     * 扫码类型，始终返回 -1
     */
    public int getScanType() {
        return -1;
    }

    /**
     * 是否在 摄像头界面以字符串或其他ui，显示 codeValue
     */
    public void setIsShowCodeValueView(boolean isShow) {
        Constants.IS_SHOW_CODE_VALUE_VIEW = isShow;
    }

    /**
     * 是否以本地view显示扫码解码值
     */
    public void setIsShowLocalResultView(boolean isShow) {
        Constants.IS_SHOW_LOCAL_RESULT_VIEW = isShow;
    }

    /**
     * 设置 定位信息
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @param address   地址
     */
    public void setLocation(double longitude, double latitude, String address) {
        Constants.LocationInfo.longitude = longitude;
        Constants.LocationInfo.latitude = latitude;
        Constants.LocationInfo.address = address;
    }

    /**
     * 设置网络是否可链接
     */
    public void setNetConnectState(boolean isNet) {
        SDKConfig.isNetConnected = isNet;
    }

    public void setScanReslutClass(Class c) {
        Constants.scan_reslut_class = c;
    }

    public void setCodeType(int type) {

    }

    public void setScanType(int type) {

    }

    /**
     * 开始扫码
     */
    public void startScan() {
        // The flag is read again before the authorization call, so if loadContext sets
        // ImeiLoader.loaded the authorization request is skipped.
        if (!ImeiLoader.loaded) {
            NetworkManager.getInstance().loadContext();
        }
        if (!ImeiLoader.loaded) {
            SDKManager.getInstance().getSDKAuthorizaion(Constants.mContext);
        }
        // IMEI loading runs only when a non-empty IMEI is already stored in Constants.PhoneInfo.
        if (Constants.PhoneInfo.imei != null && Constants.PhoneInfo.imei.length() > 0) {
            ImeiLoader.loadImei();
        }
    }

    /**
     * 结束扫码
     */
    public void stopScan() {
        isScan = false;
        Constants.isScan = false;
    }

    public void unRegisterScanCheckListener(ScanCheckListener listener) {
        // remove(Object) drops only the first match, so a listener registered twice needs two
        // unregister calls.
        if (scanCheckListeners.contains(listener)) {
            scanCheckListeners.remove(listener);
        }
    }

    public void unRegisterScanCodeListener(ScanCodeListener listener) {
        if (codeListeners.contains(listener)) {
            codeListeners.remove(listener);
        }
    }

    public void unRegisterScanListener(ScanListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 数据初始化
     */
    private ScanManager() {
        listeners = new ArrayList<>();
        scanCheckListeners = new ArrayList<>();
        codeListeners = new ArrayList<>();
    }

    /**
     * The instance is built when this holder class is first initialized, on the first getInstance
     * call, and the JVM's class initialization creates it once.
     */
    public static class InstanceHolder {
        public static ScanManager instance = new ScanManager();
    }


}
