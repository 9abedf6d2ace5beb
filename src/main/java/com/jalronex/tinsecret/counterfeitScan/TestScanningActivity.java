/*
 * Runs a camera scan screen that turns decoded codes into web pages. onCreate sets up the views, a
 * main-thread Handler, the scan-line animation and the PriberioScanManage scanner. onResume starts
 * scanning on the texture view and onPause stops it. Scanner callbacks post each result string to
 * the Handler, with a mode constant in what, and the Handler opens WebViewActivity or calls
 * ScanJumpWebViewUtil. The toggle buttons switch the scanner mode, and an image picked from the
 * album is decoded on a worker thread instead of by the camera.
 */
package com.jalronex.tinsecret.counterfeitScan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.zxing.Result;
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
import com.jalronex.tinsecret.base.ScanJumpWebViewUtil;
import com.jalronex.tinsecret.chat.imagePicker.utils.DoubleUtils;
import com.jalronex.tinsecret.zxinglibrary.common.Constant;
import com.jalronex.tinsecret.zxinglibrary.decode.DecodeImgCallback;
import com.jalronex.tinsecret.zxinglibrary.decode.DecodeImgThread;
import com.jalronex.tinsecret.zxinglibrary.decode.ImageUtil;

/**
 * 扫描界面
 */
public class TestScanningActivity extends Activity implements View.OnClickListener {
    private final String TAG = TestScanningActivity.class.getSimpleName();
    private PriberioScanManage mPriberioScanManage;
    private ImageView mQrLineView;
    private TranslateAnimation mAnimation;
    private ToggleButton tbtn_query;
    private ToggleButton tbtn_qr_code;
    private ToggleButton tbtn_check_code;
    private ToggleButton tbtn_album_qrcode;

    private ImageView back_btn;
    private RelativeLayout camera_flash_btn;

    private TextView tv_title;

    private ImageView rl_help_btn;

    private AutoFitTextureView mTextureView;
    private TextView max_tv;
    private TextView min_tv;
    private TextView quality_tv;
    private TextView data_tv;
    private SeekBar max_seekbar;
    private SeekBar min_seekBar;
    private SeekBar quality_seekBar;

    private Context mContext;

    /**
     * 扫码模式
     */
    private static final int mScanMode_suyuan = 0;  //查询码模式
    /**
     * The mode values are passed to setScanMode and also reused as Message.what codes, so the
     * Handler's switch must stay in step with them.
     */
    private static final int mScanMode_jianwei = 1; //验证码模式
    private static final int mScanMode_erweima = 2; //二维码、一维码模式

    private SurfaceHolder mSurfaceHolder = null;
    /**
     * 识别的消息
     */
    private Handler mhandler = null;

    /**
     * Length of one sweep of the scan line in milliseconds; with REVERSE repeat the line takes
     * 1500 ms down and 1500 ms back up.
     */
    private final int DELAY_ANI_DURATION = 1500;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so the preview doesn't dim
        // while the user aims.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.test_qr_scan);
        mContext = this;
        // initUI must come first, because the animation and setScanQRCodeMode below dereference
        // mQrLineView, tv_title and the toggle buttons it looks up.
        initUI();
        initHandler();
        initScanLineAni();
        // mPriberioScanManage is still null here, so this call only updates the toggles and title;
        // the scanner's own mode is set later in initPriberioManage.
        setScanQRCodeMode();

        mPriberioScanManage = new PriberioScanManage();
        // Scanner configuration is finished here, before onResume calls statScan.
        initPriberioManage();
    }

    private void initHandler() {
        // A Handler built with no Looper argument binds to the creating thread's looper, here the
        // main thread, so handleMessage runs on the UI thread where activities can be started.
        mhandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                LogUtils.i("codeTest", "id:   " + msg.what);
                LogUtils.i("codeTest", "data111111:   " + msg.obj);

                // suyuan and jianwei results open WebViewActivity through goToWebview, while
                // erweima results go to ScanJumpWebViewUtil; each branch is skipped when
                // DoubleUtils.isFastDoubleClick reports it came too soon after the previous one.
                switch (msg.what) {
                	case mScanMode_suyuan:					
                        if (!DoubleUtils.isFastDoubleClick()) {
                            goToWebview(msg.obj.toString());
                        }
                        break;
                        
                    case mScanMode_jianwei:
                        if (!DoubleUtils.isFastDoubleClick()) {
                            goToWebview(msg.obj.toString());
                        }
                        break;

                    case mScanMode_erweima:
                        if (!DoubleUtils.isFastDoubleClick()) {
                            ScanJumpWebViewUtil.jumpWebView(TestScanningActivity.this,(String) msg.obj);
                        }
                        break;

                    case 999:
                        MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this, " SCAN_MODE_ERROR111");
                        break;
                }
            }

            ;
        };
    }

    private void initPriberioManage() {
        // init runs first; mode, listener, location, app info, phone info and flashlight are then
        // set on the initialised manager.
        mPriberioScanManage.init();
        mPriberioScanManage.setScanMode(mScanMode_erweima);
        mPriberioScanManage.registerScanListener(mOnScanListener);
        mPriberioScanManage.setLocationDetails(0.0, 0.0, "");
        mPriberioScanManage.setAppInfo(getAppInfo());
        mPriberioScanManage.setPhoneInfo(getPhoneInfo());
        // The torch starts off, matching the flash button's initial unselected state that onClick
        // relies on.
        mPriberioScanManage.switchFlashlight(false);
    }

    private void initScanLineAni() {
        // The animation is built only once; a later call reuses it and just restarts it.
        if (mAnimation == null) {
            // Moves the line vertically from half the parent's height above its own position to
            // half below, with no horizontal movement.
            mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
            mQrLineView.setVisibility(View.VISIBLE);
            mAnimation.setDuration(DELAY_ANI_DURATION);
            mAnimation.setRepeatCount(Animation.INFINITE);
            // INFINITE with REVERSE makes the line sweep back and forth instead of jumping back to
            // the top.
            mAnimation.setRepeatMode(Animation.REVERSE);
            mAnimation.setInterpolator(new LinearInterpolator());
        }
        mQrLineView.setAnimation(mAnimation);
        // setAnimation only attaches the animation, so startNow is needed to begin it at once.
        mAnimation.startNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, for example after WebViewActivity closes,
        // because onPause stops the scan.
        prepareScan();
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
        // The manager is created in onCreate, so it is non-null here.
        mPriberioScanManage.unRegisterScanListerer(mOnScanListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tbtn_query:
                setScanCodeMode();
                break;
            case R.id.tbtn_qr_code:
                setScanQRCodeMode();

                break;
            case R.id.tbtn_check_code:
                setCheckCodeMode();
                break;
            case R.id.camera_flash_btn:
                // The button's selected state records whether the torch is on; openLightOrNot sets
                // it, and the background is swapped to match.
                if (camera_flash_btn.isSelected()) {
                    openLightOrNot(false);
                    camera_flash_btn.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
                } else {
                    openLightOrNot(true);
                    camera_flash_btn.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
                }
                break;

            // The picked image comes back in onActivityResult under Constant.REQUEST_IMAGE.
            case R.id.tbtn_album_qrcode: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, Constant.REQUEST_IMAGE);
            }
            break;

            case R.id.rl_help_btn:
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void initUI() {
        mTextureView = (AutoFitTextureView) findViewById(R.id.act_preview);
        camera_flash_btn = (RelativeLayout) findViewById(R.id.camera_flash_btn);

        tbtn_query = (ToggleButton) findViewById(R.id.tbtn_query);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tbtn_qr_code = (ToggleButton) findViewById(R.id.tbtn_qr_code);
        tbtn_check_code = (ToggleButton) findViewById(R.id.tbtn_check_code);
        tbtn_album_qrcode = (ToggleButton) findViewById(R.id.tbtn_album_qrcode);

        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_help_btn = (ImageView) findViewById(R.id.rl_help_btn);
        mQrLineView = (ImageView) findViewById(R.id.test_capture_scan_line);
        max_tv=(TextView)findViewById(R.id.max_tv);
        min_tv=(TextView)findViewById(R.id.min_tv);
        quality_tv=(TextView)findViewById(R.id.quality_tv);
        data_tv=(TextView)findViewById(R.id.data_tv);
        max_seekbar=(SeekBar)findViewById(R.id.max_seekbar);
        min_seekBar=(SeekBar)findViewById(R.id.min_seekBar);
        quality_seekBar=(SeekBar)findViewById(R.id.quality_seekBar);

        // Each clickable control routes to onClick, which dispatches on view id.
        camera_flash_btn.setOnClickListener(this);
        tbtn_album_qrcode.setOnClickListener(this);
        tbtn_query.setOnClickListener(this);
        tbtn_qr_code.setOnClickListener(this);
        tbtn_check_code.setOnClickListener(this);
        rl_help_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }


    /**
     * @param isLight true to open the light; false to close the light
     */
    private void openLightOrNot(boolean isLight) {
        // With no scanner the torch can't be switched, so the button is reset to unselected.
        if (mPriberioScanManage == null) {
            camera_flash_btn.setSelected(false);
            return;
        }
        if (isLight) {
            if (mPriberioScanManage != null) {
                mPriberioScanManage.switchFlashlight(true);
                camera_flash_btn.setSelected(true);
            }
        } else {
            if (mPriberioScanManage != null) {
                mPriberioScanManage.switchFlashlight(false);
                camera_flash_btn.setSelected(false);
            }
        }
    }

    /**
     * 查询码模式
     */
    private void setScanCodeMode() {
        // Each mode setter resets the decoder before setting the new mode, and checks only its own
        // toggle so exactly one of the three is checked.
        if (mPriberioScanManage != null) {
            mPriberioScanManage.decodeReset();
            mPriberioScanManage.setScanMode(mScanMode_suyuan);
        }
        tbtn_query.setChecked(true);
        tbtn_qr_code.setChecked(false);
        tbtn_check_code.setChecked(false);

        tv_title.setText(getString(R.string.string_sdk_query));

    }

    /**
     * 验证码模式
     */
    private void setCheckCodeMode() {
        if (mPriberioScanManage != null) {
            mPriberioScanManage.decodeReset();
            mPriberioScanManage.setScanMode(mScanMode_jianwei);
        }
        tbtn_query.setChecked(false);
        tbtn_qr_code.setChecked(false);
        tbtn_check_code.setChecked(true);

        tv_title.setText(getString(R.string.string_check_code));
    }

    /**
     * 二维码一维码模式
     */
    private void setScanQRCodeMode() {
        // Also called from onCreate before the manager exists; the null check then skips the
        // scanner calls.
        if (mPriberioScanManage != null) {
            mPriberioScanManage.decodeReset();
            mPriberioScanManage.setScanMode(mScanMode_erweima);
        }
        tv_title.setText(getString(R.string.string_barcode_and_qrcode));

        tbtn_query.setChecked(false);
        tbtn_qr_code.setChecked(true);
        tbtn_check_code.setChecked(false);
    }


    /**
     * Results are passed through mhandler so navigation runs on the main thread whatever thread
     * the scanner calls back on.
     */
    private OnScanListener mOnScanListener = new OnScanListener() {
        @Override
        public void onScanPriberio(ScanResult result) {
            // obtainMessage takes a pooled Message whose target is already mhandler.
            Message msg = mhandler.obtainMessage();
            msg.what = mScanMode_suyuan;
            msg.obj = result.result;
            mhandler.sendMessage(msg);
            // Each callback, onError included, ends with decodeReset, so the decoder is reset
            // after every outcome.
            mPriberioScanManage.decodeReset();
            LogUtils.i("tag","扫量子云码结果"+result.result);
        }

        /**
         * 二维码、一维码
         */
        @Override
        public void onScanQr(ScanResult result) {
            // QR and barcode results are tagged erweima, so the Handler passes them to
            // ScanJumpWebViewUtil.
            Message msg = mhandler.obtainMessage();
            msg.what = mScanMode_erweima;
            msg.obj = result.result;
            mhandler.sendMessage(msg);
            mPriberioScanManage.decodeReset();
            LogUtils.i("tag","扫量子云码结果"+result.result);
        }

        /**
         * 错误码
         */
        @Override
        public void onError(ScanResult result) {
            // Errors are only logged; the user sees no message and scanning goes on.
            mPriberioScanManage.decodeReset();
            LogUtils.e("tag","扫码失败状态"+ result.state);
        }
    };

    /**
     * @param url
     */
    public void goToWebview(String url) {
        // A null or empty url is ignored; otherwise it travels as the "web_url" extra that
        // WebViewActivity.loadWebUrl reads.
        if (url != null&&url.length()!=0) {
            Intent intent = new Intent(TestScanningActivity.this, WebViewActivity.class);
            intent.putExtra("web_url", url);
            startActivity(intent);
        }

    }

    /**
     * 准备扫描
     */
    private void prepareScan() {
        statScan();
    }


    private void statScan() {
        try {
            // Any exception from starting the scan is printed and swallowed, so a failed start
            // leaves the screen open without a live preview instead of crashing.
            mPriberioScanManage.statScan(this, mTextureView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //************************* 需要的参数***********************************
    public AppInfo getAppInfo() {
        AppInfo appInfo = new AppInfo();
        // The language field joins the system language and locale with an underscore.
        appInfo.setLang(SystemUtil.getSystemtLanguage(mContext) + "_" + SystemUtil.getLocale(mContext));
        appInfo.setPackagename(SystemUtil.getPackageName(mContext));
        appInfo.setSunkey(getSDKKey());
        appInfo.setUserName("-1");  //上传的信息中用户姓名 "-1" 代表不上传
        return appInfo;
    }
    private String getSDKKey() {
        // The key comes from SDKManager for this context and is placed in AppInfo as its sunkey.
        String sdkKey = SDKManager.getInstance().getSDKKey(mContext);
        return sdkKey;
    }

    //上传的信息中手机相关的信息
    public PhoneInfo getPhoneInfo() {
        PhoneInfo phoneInfo = new PhoneInfo();
        // Device details are gathered fresh on each call; initPriberioManage calls this once.
        phoneInfo.setImei(SystemUtil.getImei(mContext));
        phoneInfo.setBrand(SystemUtil.getBrand());
        phoneInfo.setModel(SystemUtil.getModel());
        phoneInfo.setOstype("0");
        phoneInfo.setOsVersion(SystemUtil.getSystemVersion());
        return phoneInfo;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost, so the preview assist view is set again each
        // time with the same two views.
        super.onWindowFocusChanged(hasFocus);
        // set the capture image view that assists the preview
        ImageView imageView = (ImageView) findViewById(R.id.wrap_capture_iv);
        mPriberioScanManage.setPreviewAssist(imageView, mTextureView);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for REQUEST_IMAGE is handled; a cancelled pick or another request
        // is ignored.
        if (requestCode == Constant.REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Resolves the picked content Uri to a file path for the decoder.
            String path = ImageUtil.getImageAbsolutePath(this, data.getData());
            // Decoding runs on its own thread, and both callbacks move back to the UI thread
            // through runOnUiThread.
            new DecodeImgThread(path, new DecodeImgCallback() {
                @Override
                public void onImageDecodeSuccess(final Result result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Finishing first removes the scan screen, so Back from the opened
                            // page does not return to it; this activity can still start the jump.
                            finish();

                            ScanJumpWebViewUtil.jumpWebView(TestScanningActivity.this, result.getText());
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

    /**
     * 初始化摄像头
     */
    private void initCamera() {

    }

}
