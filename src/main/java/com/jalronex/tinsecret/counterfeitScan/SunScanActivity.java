/*
 * Runs a portrait camera scanner that reads Priberio codes, QR codes and barcodes through
 * PriberioScanManage and logs each result. onCreate creates the manager. On Android M and later it
 * asks for camera and phone-state permissions before initializing the manager; otherwise it
 * initializes at once. Scanning starts in onResume and stops in onPause. The preview overlay is
 * attached when window focus changes, and the listener is removed in onDestroy.
 */
package com.jalronex.tinsecret.counterfeitScan;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.utils.SystemUtil;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.LogUtils;

public class SunScanActivity extends AppCompatActivity {

    private Context mContext;
    private AutoFitTextureView mTextureView;
    private PriberioScanManage mPriberioScanManage;
    /**
     * Passed to setScanMode as the scan frame type; nothing in this class changes it.
     */
    private int mScanMode = 0;
    private static final int REQUEST_STATE_PERMISSION = 1;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as CAMERA and
     * grantResults[1] as READ_PHONE_STATE.
     */
    private String[] mPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera1);
        mContext = SunScanActivity.this;
        initPriberioScan();
    }

    private void initPriberioScan() {
        mTextureView = (AutoFitTextureView) findViewById(R.id.act_preview);
        mPriberioScanManage = new PriberioScanManage();
        // Runtime permissions start at API 23; below that they are granted at install time, so the
        // manager is initialized directly.
        if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
            if (!checkPermissionAllGranted(mPermissions)) {
                requestPermissions(mPermissions, REQUEST_STATE_PERMISSION);
            } else {
                initPriberioManage();
            }
        } else {
            initPriberioManage();
        }
    }

    /**
     * Returns false at the first permission not granted and true only when every one is granted;
     * an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * init runs before any setter. The same setup also runs from onRequestPermissionsResult once
     * both permissions are granted.
     */
    private void initPriberioManage() {
        mPriberioScanManage.init();
        mPriberioScanManage.setScanMode(mScanMode); // 扫码框类型
        mPriberioScanManage.registerScanListener(mOnScanListener);
        // Latitude and longitude are fixed at 0.0 and the address is a literal string, not a
        // device location.
        mPriberioScanManage.setLocationDetails(0.0, 0.0, "地址");
        mPriberioScanManage.setAppInfo(getAppInfo());
        mPriberioScanManage.setPhoneInfo(getPhoneInfo());
        mPriberioScanManage.switchFlashlight(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STATE_PERMISSION) {
            // Both permissions must be granted; if either is denied, only an error is logged and
            // the manager is not initialized.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                LogUtils.i("tag", "权限申请成功");
                initPriberioManage();
            } else {
                LogUtils.e("tag", "权限申请失败");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts each time the activity returns to the foreground, which pairs with
        // stopScan in onPause.
        prepareScan();
    }

    private void prepareScan() {
        statScan();
    }

    private void statScan() {
        mPriberioScanManage.statScan(this, mTextureView);
    }

    private OnScanListener mOnScanListener = new OnScanListener() {
        @Override
        public void onScanPriberio(ScanResult scanResult) {
            // Each callback calls decodeReset before logging, so the decoder is reset after every
            // result and every error.
            mPriberioScanManage.decodeReset();
            LogUtils.i("tag", "扫量子云码结果" + scanResult.result);
        }

        @Override
        public void onScanQr(ScanResult scanResult) {
            mPriberioScanManage.decodeReset();
            LogUtils.i("tag", "扫二维码或条形码结果" + scanResult.result);
        }

        @Override
        public void onError(ScanResult scanResult) {
            mPriberioScanManage.decodeReset();
            LogUtils.e("tag", "扫码失败状态" + scanResult.state);
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost, and attaches the capture
        // image to the preview again each time.
        ImageView ivQR = (ImageView) findViewById(R.id.iv_capture);
        mPriberioScanManage.setPreviewAssist(ivQR, mTextureView);
    }

    public AppInfo getAppInfo() {
        AppInfo mAppInfo = new AppInfo();
        // The language and the locale are joined with an underscore between them.
        mAppInfo.setLang(SystemUtil.getSystemtLanguage(mContext) + "_" + SystemUtil.getLocale(mContext));
        mAppInfo.setPackagename(SystemUtil.getPackageName(mContext));
        mAppInfo.setSunkey(getSDKKey());
        mAppInfo.setUserName("-1");
        return mAppInfo;
    }

    public PhoneInfo getPhoneInfo() {
        PhoneInfo mPhoneInfo = new PhoneInfo();
        // Reading the IMEI depends on the READ_PHONE_STATE permission requested in
        // initPriberioScan.
        mPhoneInfo.setImei(SystemUtil.getImei(mContext));
        mPhoneInfo.setBrand(SystemUtil.getBrand());
        mPhoneInfo.setModel(SystemUtil.getModel());
        mPhoneInfo.setOstype("0");
        mPhoneInfo.setOsVersion(SystemUtil.getSystemVersion());
        return mPhoneInfo;
    }

    private String getSDKKey() {
        // The key is fetched from SDKManager on every call and stored in AppInfo as the sunkey.
        String sdkKey = SDKManager.getInstance().getSDKKey(mContext);
        return sdkKey;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPriberioScanManage != null) {
            mPriberioScanManage.stopScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initPriberioManage so scan callbacks stop reaching
        // this activity.
        mPriberioScanManage.unRegisterScanListerer(mOnScanListener);
    }
}
