/*
 * Public entry point for scanning. It extends ScanDeviceBase for camera control, sends decode
 * settings to ScanModeController and sends client details to DefaultClientInfoSetter, which keeps
 * them in static Constants fields. init must run before statScan, which refuses to start
 * otherwise. statScan resets the decoder, starts ScanManager and then opens the camera. stopScan
 * stops decoding and the session before closing the camera. Scan mode and screen information go to
 * the shared DecodeEngine.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.client.ClientInfoSetter;
import com.priberio.decode.scan.client.DefaultClientInfoSetter;
import com.priberio.decode.scan.frame.ScreenInfoBuilder;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.utils.ScanSession;
import com.priberio.lib.utils.log.LibLog;

public class PriberioScanManage extends ScanDeviceBase implements ClientInfoSetter {


    private String TAG = "PriberioScanManage";

    private boolean initialized = false;

    private OnScanListener listener;

    private ScanModeController modeController = new ScanModeController();
    private ClientInfoSetter infoSetter = new DefaultClientInfoSetter();
    private ScreenInfoBuilder previewHelper = new ScreenInfoBuilder();

    /**
     *  复位识别模式
     */
    public void decodeReset(){
        if(modeController!=null){
            LibLog.log(TAG,"decodeReset");
            modeController.resetDecoder();
        }
    }

    /**
     * 获取摄像扫码授权
     * @param context
     */
    public void getSDKAuthorization(Context context){
        // Returns at once when already authorized, so repeated calls send no further request.
        boolean authorization = SDKManager.getInstance().isAuthorization();
        if(authorization){
            return;
        }
        SDKManager.getInstance().getSDKAuthorizaion(context);
    }

    /**
     * 初始化
     */
    public void init(){
        // The flag is set before the camera is built. The listener passed on is whatever
        // registerScanListener stored earlier, or null if nothing has been registered yet.
        this.initialized = true;
        initDevice(listener);
        ScanSession.getInstance().start();

    }

    /**
     * @return 是否已经授权
     */
    public boolean isAuthorization() {
        return SDKManager.getInstance().isAuthorization();
    }

    /**
     * 注冊回调
     * @param listener
     */
    public void registerScanListener(OnScanListener listener){
        // The field lets init pass the listener to the camera it creates later. setOnScanListener
        // reaches the camera only after initDevice has created it.
        this.listener = listener;
        setOnScanListener(listener);
    }

    @Override
    public void setAppInfo(AppInfo info) {
        infoSetter.setAppInfo(info);
    }

    /**
     * 设置位置信息
     * @param longitude 经度
     * @param latitude 纬度
     * @param address  地址
     */
    @Override
    public void setLocationDetails(double longitude, double latitude, String address) {
        if(infoSetter !=null){
            infoSetter.setLocationDetails(longitude,latitude,address);
        }
    }

    @Override
    public void setPhoneInfo(PhoneInfo info) {
        infoSetter.setPhoneInfo(info);
    }

    /**
     * 设置预览辅助，由预览 ImageView 与 TextureView 生成屏幕信息
     * @param previewAssist 预览辅助ImageView
     * @param textureView 摄像头显示控件TextureView
     */
    public void setPreviewAssist(ImageView previewAssist, TextureView textureView) {
        if(previewHelper ==null){
            return;
        }
        LibLog.log(TAG,"setPreviewAssist");
        // ScreenInfo is built from the two views and reaches the decoder through setScreenInfo.
        ScreenInfo screenInfo = previewHelper.buildScreenInfo(previewAssist, textureView);
        setScreenInfo(screenInfo);
    }

    /**
     * 设置扫码模式
     * @param mode 扫码模式 0、1 或 2，其他值按 0 处理
     */
    @Override
    public int setScanMode(int mode) {
        if(modeController ==null){
            return mode;
        }
        // The argument is returned unchanged even when the default branch maps it. A mode of 7
        // selects the DECODE_MODE_TRAC_SOURCE path, yet 7 is still returned.
        switch (mode) {
            case Constants.DecodeConstant.DECODE_MODE_TRAC_SOURCE:
                modeController.selectModeZero();
                break;
            case Constants.DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING:
                modeController.selectModeOne();
                break;
            case Constants.DecodeConstant.DECODE_MODE_QR:
                modeController.selectModeTwo();
                break;
            default:
                modeController.selectModeZero();
        }
        return mode;
    }

    /**
     * 设置屏幕信息
     * @param info
     */
    public void setScreenInfo(ScreenInfo info) {
        if(modeController !=null){
            modeController.applyScreenInfo(info);
        }
    }

    @Override
    public void setUserName(String user) {
        if (infoSetter !=null){
            infoSetter.setUserName(user);
        }else{
            Constants.AppInfo.userName = user;
        }
    }

    /**
     * 开启扫码
     */
    public void statScan(Activity activity, TextureView textureView){
        // Both guards log and return without touching the decoder, ScanManager or the camera.
        if (!initialized){
            Log.e("priberio","PriberioScanManage 未被初始化");
            return;
        }
        if (activity == null || textureView == null){
            Log.e("priberio","textureView或activity为null");
            return;
        }
        //解码引擎复位
        decodeReset();
        ScanManager.getInstance().startScan();
        openDevice(activity, textureView);
    }


    /**
     * 停止解码
     */
    public void stopDecode() {
        if(modeController!=null){
            modeController.stopDecoding();
        }
        // Stops the session that init started, after the decoder has been stopped.
        ScanSession.getInstance().stop();
    }

    /**
     * 停止扫码
     */
    public void stopScan(){
        // Unlike statScan, this only logs and still goes on to stop decoding and close the camera.
        if (!initialized){
            Log.e("priberio","PriberioScanManage 未被初始化");
        }
        stopDecode();
        closeDevice();
    }

    @Override
    public boolean switchFlashlight(boolean open) {
        // Goes to ScanDeviceBase, which also records the result that isOpenFlashlight reports.
        return super.switchFlashlight(open);
    }

    /**
     * 注销回调
     */
    public void unRegisterScanListerer(OnScanListener listerer){
            // Clears this field and the listener set on the camera. The argument is not read.
            this.listener = null;
            setOnScanListener(null);
    }
}
