/*
 * Runs a camera scan screen in which PriberioScanManage decodes a texture-view preview in one of
 * three modes, chosen through the "type" extra ("0", "1" or "2") or the mode buttons. Decoder
 * callbacks post a message tagged with the current selectModel to mhandler, which on the main
 * thread either closes the screen and calls the scanOpenWebView hook, or opens
 * ScanWebViewActivity. onCreate builds the UI and sets up the manager, onResume starts scanning,
 * onPause stops it, and onDestroy unregisters the listener. A picture picked from the album is
 * decoded on a background thread, and its result goes to the same hook.
 */
package com.jalronex.flutter_priberio_scan.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.utils.SystemUtil;
import com.jalronex.flutter_priberio_scan.R;
import com.jalronex.tinsecret.zxinglibrary.decode.DecodeImgCallback;
import com.jalronex.tinsecret.zxinglibrary.decode.DecodeImgThread;
import com.jalronex.tinsecret.zxinglibrary.decode.ImageUtil;
import com.jalronex.flutter_priberio_scan.utils.DoubleUtil;

public class TestScanningActivity extends Activity implements View.OnClickListener {
    /**
     * This is set to the activity in onCreate before initPriberioManage runs, because getAppInfo
     * and getPhoneInfo read it.
     */
    private Context mContext;

    private AutoFitTextureView mTextureView;

    private ImageView mQrLineView;

    private LinearLayout camera_flash_btn, tbtn_check_code;

    private LinearLayout tbtn_query;

    private TextView tv_title, txt_flashlight;

    private LinearLayout tbtn_qr_code;

    private PriberioScanManage mPriberioScanManage;

    private TranslateAnimation mAnimation;

    /**
     * This defaults to QR mode and is replaced in onCreate when the "type" extra is "0", "1" or
     * "2". Because mhandler switches on it, it decides where each result goes.
     */
    private int selectModel = SCANNING_QRCODE; // 当前扫码模式

    private final OnScanListener mOnScanListener = new OnScanListener() {

        @Override
        public void onError(ScanResult scanResult) {
            // 指定异常处理
            mPriberioScanManage.decodeReset();
        }

        @Override
        public void onScanQr(ScanResult scanResult) {
            // Decoder callbacks may arrive off the main thread, so each result is posted to
            // mhandler. Its what field is the mode active at posting time, not the kind of code
            // decoded.
            Message message = mhandler.obtainMessage();
            message.what = selectModel;
            message.obj = scanResult.result;
            mhandler.sendMessage(message);
        }

        @Override
        public void onScanPriberio(ScanResult scanResult) {
            Message message = mhandler.obtainMessage();
            message.what = selectModel;
            message.obj = scanResult.result;
            mhandler.sendMessage(message);
            // Only Priberio results reset the decoder here. QR results leave the decoder as it is.
            mPriberioScanManage.decodeReset();
        }

    };

    /**
     * Every branch acts only when DoubleUtil.INSTANCE.isFastDoubleClick() returns false, so a
     * result that arrives right after another is dropped.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCANNING_QRCODE:
                    if (!DoubleUtil.INSTANCE.isFastDoubleClick()) {
                        // finish() only schedules the close, so scanOpenWebView still runs on this
                        // instance afterwards.
                        finish();
                        scanOpenWebView(msg.obj.toString(), "0");
                    }
                    break;
                case SCANNING_CODE:
                    if (!DoubleUtil.INSTANCE.isFastDoubleClick()) {
                        finish();
                        scanOpenWebView(msg.obj.toString(), "1");
                    }
                    break;
                // Tracing mode opens the web page without finishing, so this screen stays beneath
                // it.
                case SCANNING_SUYUAN:
                    if (!DoubleUtil.INSTANCE.isFastDoubleClick()) {
                        goToWebview(msg.obj.toString());
                    }
                    break;
                // A message with what 999 shows the scan-failed toast.
                case 999:
                    Toast.makeText(TestScanningActivity.this, R.string.scan_failed_tip, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }

        ;
    };


    //扫码模式
    private static final int SCANNING_QRCODE = 0;//扫码
    /**
     * These values match the "type" extra strings read in onCreate, and the first two match the
     * type argument passed to scanOpenWebView.
     */
    private static final int SCANNING_CODE = 1;//验码
    private static final int SCANNING_SUYUAN = 2;//溯源

    // SDK 识别模式
    private static final int DEFAULT_SCAN_MODE = 2;
    /**
     * Tracing mode passes this value to setScanMode, while the QR and check-code modes share
     * DEFAULT_SCAN_MODE.
     */
    private static final int SUYUAN_SCAN_MODE = 0;

    @SuppressLint("UseCompatLoadingForDrawables")
    private void erweimaMode() {
        if (mPriberioScanManage != null) {
            // The decoder is reset before its mode changes. The null check covers calls made
            // before the manager exists.
            mPriberioScanManage.decodeReset();
            mPriberioScanManage.setScanMode(DEFAULT_SCAN_MODE);
        }
        selectModel = SCANNING_QRCODE;

        resetModeView();
    }

    private String getSDKKey() {
        return SDKManager.getInstance().getSDKKey(mContext);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void jianweiMode() {

        if (mPriberioScanManage != null) {
            mPriberioScanManage.decodeReset();
            mPriberioScanManage.setScanMode(DEFAULT_SCAN_MODE);
        }
        selectModel = SCANNING_CODE;
        resetModeView();
    }

    /**
     * 初始化线条样式
     */
    private void initScanLineAni() {
        // The animation is built once and reused. It moves the line from -0.5 to +0.5 of the
        // parent's height over 1500 ms, then reverses, and repeats without end.
        if (mAnimation == null) {
            mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
            mQrLineView.setVisibility(View.VISIBLE);
            mAnimation.setDuration(1500);
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setRepeatMode(Animation.REVERSE);
            mAnimation.setInterpolator(new LinearInterpolator());
        }
        mQrLineView.setAnimation(mAnimation);
        mAnimation.startNow();
    }


    private void initPriberioManage() {
        // init() comes before the other calls. The mode comes from selectModel, which onCreate has
        // already set from the extra. The flashlight starts off, matching the unselected state of
        // camera_flash_btn.
        mPriberioScanManage.init();// sdk 初始化
        mPriberioScanManage.setScanMode(selectModel == SCANNING_SUYUAN ? SUYUAN_SCAN_MODE : DEFAULT_SCAN_MODE);// 选择模式
        mPriberioScanManage.registerScanListener(mOnScanListener);// 注册接口
        mPriberioScanManage.setLocationDetails(0, 0, "");// 设置位置信息
        mPriberioScanManage.setAppInfo(getAppInfo());// 设置app信息
        mPriberioScanManage.setPhoneInfo(getPhoneInfo());// 设置手机信息
        mPriberioScanManage.switchFlashlight(false);
    }

    /**
     * Back, help and album views are kept only as locals. Each view here sends its clicks to
     * onClick.
     */
    private void initUI() {
        mTextureView = findViewById(R.id.act_preview);
        camera_flash_btn = findViewById(R.id.camera_flash_btn);
        tbtn_query = findViewById(R.id.tbtn_query);
        ImageView backBtn = findViewById(R.id.back_btn);
        tbtn_qr_code = findViewById(R.id.tbtn_qr_code);
        tbtn_check_code = findViewById(R.id.tbtn_check_code);
        LinearLayout album = findViewById(R.id.ll_album_qrcode);
        tv_title = findViewById(R.id.tv_title);
        ImageView help = findViewById(R.id.rl_help_btn);
        mQrLineView = findViewById(R.id.test_capture_scan_line);
        txt_flashlight = findViewById(R.id.txt_flashlight);
        camera_flash_btn.setOnClickListener(this);
        album.setOnClickListener(this);
        tbtn_query.setOnClickListener(this);
        tbtn_qr_code.setOnClickListener(this);
        tbtn_check_code.setOnClickListener(this);
        help.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * The selected state of camera_flash_btn records whether the flash is on, and onClick toggles
     * it. Without a manager the button is simply unselected.
     */
    private void openLightOrNot(boolean isLight) {
        if (mPriberioScanManage == null) {
            camera_flash_btn.setSelected(false);
            return;
        }

        if (isLight) {
            mPriberioScanManage.switchFlashlight(true);
            camera_flash_btn.setSelected(true);
            txt_flashlight.setText("再次点击关闭");
            txt_flashlight.setTextColor(getResources().getColor(R.color.color_red_EA1F36));
        } else {
            mPriberioScanManage.switchFlashlight(false);
            camera_flash_btn.setSelected(false);
            txt_flashlight.setText("轻触点亮");
            txt_flashlight.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void prepareScan() {
        statScan();// 开始扫描
    }

    private void resetModeView() {
        // Highlights the button for the current mode, clears the other two, and sets the title.
        switch (selectModel) {
            case SCANNING_QRCODE:
                tv_title.setText(getString(R.string.string_barcode_and_qrcode));
                tbtn_qr_code.setBackground(getResources().getDrawable(R.drawable.shape_option_bg_selected));
                tbtn_check_code.setBackground(null);
                tbtn_query.setBackground(null);

                break;
            case SCANNING_CODE:
                tv_title.setText(getString(R.string.string_check_code));
                tbtn_qr_code.setBackground(null);
                tbtn_check_code.setBackground(getResources().getDrawable(R.drawable.shape_option_bg_selected));
                tbtn_query.setBackground(null);

                break;
            case SCANNING_SUYUAN:
                tv_title.setText("溯源");
                tbtn_qr_code.setBackground(null);
                tbtn_check_code.setBackground(null);
                tbtn_query.setBackground(getResources().getDrawable(R.drawable.shape_option_bg_selected));
                break;
        }
    }

    // 开始进行扫描
    private void statScan() {
        // An exception is only printed, so a failed start leaves the screen open without a live
        // preview.
        try {
            mPriberioScanManage.statScan(this, mTextureView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void suyuanMode() {
        if (mPriberioScanManage != null) {
            mPriberioScanManage.decodeReset();
            mPriberioScanManage.setScanMode(SUYUAN_SCAN_MODE);
        }
        selectModel = SCANNING_SUYUAN;
        resetModeView();
    }

    /**
     * Called with type "0" for QR results and album picks, and "1" for check-code results, always
     * after finish().
     */
    public void scanOpenWebView(String url, String type) {
        // 扫码结果处理，默认不做任何操作
    }

    public AppInfo getAppInfo() {
        AppInfo appinfo = new AppInfo();
        // The language string joins the system language and locale with "_".
        appinfo.setLang(SystemUtil.getSystemtLanguage(mContext) + "_" + SystemUtil.getLocale(mContext));
        appinfo.setPackagename(SystemUtil.getPackageName(mContext));
        appinfo.setSunkey(getSDKKey());
        appinfo.setUserName("-1");
        return appinfo;
    }

    public PhoneInfo getPhoneInfo() {
        PhoneInfo phoneinfo = new PhoneInfo();
        phoneinfo.setImei(SystemUtil.getImei(mContext));
        phoneinfo.setBrand(SystemUtil.getBrand());
        phoneinfo.setModel(SystemUtil.getModel());
        phoneinfo.setOstype("0");
        phoneinfo.setOsVersion(SystemUtil.getSystemVersion());
        return phoneinfo;
    }

    /**
     * Null or empty addresses are ignored. The "web_url" key must match the one
     * ScanWebViewActivity reads.
     */
    public void goToWebview(String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        Intent intent = new Intent(this, ScanWebViewActivity.class);
        intent.putExtra("web_url", url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the album pick that onClick starts.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // 得到图片路径
            String photo_path = ImageUtil.getImageAbsolutePath(this, data.getData());
            // Decoding runs on its own thread, and both callbacks switch back to the UI thread
            // before touching the activity.
            new DecodeImgThread(photo_path, new DecodeImgCallback() {
                @Override
                public void onImageDecodeSuccess(final Result result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An album result always uses type "0", whatever the current mode is.
                            finish();
                            if (!DoubleUtil.INSTANCE.isFastDoubleClick()) {
                                scanOpenWebView(result.getText(), "0");
                            }
                        }
                    });
                }

                @Override
                public void onImageDecodeFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TestScanningActivity.this, R.string.scan_failed_tip, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_flash_btn) {
            // Passes the opposite of the button's selected state, so each tap turns the flash on
            // or off.
            openLightOrNot(!camera_flash_btn.isSelected());

        } else if (id == R.id.tbtn_query) {
            suyuanMode();
        } else if (id == R.id.tbtn_check_code) {
            jianweiMode();
        } else if (id == R.id.tbtn_qr_code) {
            erweimaMode();
        } else if (id == R.id.ll_album_qrcode) {
            Intent innerIntent = new Intent();
            innerIntent.setAction(Intent.ACTION_PICK);
            innerIntent.setType("image/*");
            startActivityForResult(innerIntent, 10);
        } else if (id == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the camera preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.test_qr_scan);
        mContext = this;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String scanType = bundle.getString("type");

                    if (scanType != null) {
                        switch (scanType) {
                            case "0":
                                selectModel = SCANNING_QRCODE;
                                break;
                            case "1":
                                selectModel = SCANNING_CODE;
                                break;
                            case "2":
                                selectModel = SCANNING_SUYUAN;
                                break;
                        }

                    }
                }
            }
        } catch (Exception e) {

        }
        initUI();// 初始化布局
        initScanLineAni();// 初始化线条
        // The manager must exist before initPriberioManage. resetModeView runs last so the title
        // and highlight match the mode taken from the extra.
        mPriberioScanManage = new PriberioScanManage();
        initPriberioManage();
        resetModeView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches mOnScanListener so the manager stops calling back into this finished activity.
        mPriberioScanManage.unRegisterScanListerer(mOnScanListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 释放资源
        if (mPriberioScanManage != null) {
            // Scanning stops on pause, and onResume starts it again through prepareScan, so each
            // return to the foreground restarts the preview.
            mPriberioScanManage.stopScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareScan();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs whenever focus is gained or lost, and each time passes the overlay image and
        // the preview view to setPreviewAssist.
        ImageView imageView = findViewById(R.id.wrap_capture_iv);
        mPriberioScanManage.setPreviewAssist(imageView, mTextureView);
    }

}
