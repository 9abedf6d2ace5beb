/*
 * Camera scanning screen that lets the user switch between three scan modes, shows the camera
 * preview on a surface and reacts to scan results. onCreate builds the UI, selects check-code mode
 * as the default, registers onScanListener with ScanManager and starts the scan-line animation.
 * The camera opens when the preview surface is created and on each resume, closes on pause, and is
 * destroyed with the surface. Results arrive in onScan, are posted to mhandler as a Message (what
 * = result id, obj = data), and scanning restarts; the handler either opens a web page or shows a
 * bottom toast.
 */
package com.lorvoLio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixletra.lib.camera.CameraManager;
import com.priberio.sdk.CodeType;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.ScanType;
import com.priberio.sdk.callback.ScanListener;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.counterfeitScan.HelpActivity;

public class TestScanningActivity extends Activity implements View.OnClickListener {

	private final String TAG = TestScanningActivity.class.getSimpleName();
	private RelativeLayout camera_flash_btn;
	private ToggleButton tbtn_query;
	private ToggleButton tbtn_qr_code;
	private ToggleButton tbtn_check_code;
	private ImageView back_btn;
	private TextView tv_title;
	private ImageView rl_help_btn;
	private ImageView mQrLineView;
	
	
	private SurfaceView capture_preview;
	private TextView  max_tv;
	private TextView  min_tv;
	private TextView  quality_tv;
	private TextView  data_tv;
	
	private SeekBar max_seekbar;
	private SeekBar min_seekBar;
	private SeekBar quality_seekBar;
	
	private SurfaceHolder mSurfaceHolder = null;
	
	private TranslateAnimation mAnimation;
	private final int DELAY_ANI_DURATION = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //可以防止锁屏
		setContentView(R.layout.test_qr_scan);
		initUI();
		// The default mode is set before the listener is registered, so the first scan already
		// uses check-code settings.
		setCheckCodeMode();
		
		//注册监听
		ScanManager.getInstance().registerScanListener(onScanListener);
		initScanLineAni(); // 初始化扫码线的动画
	}

	/**
	 * The animation is built only once and reused on later calls. It moves the line from half the
	 * parent's height above its place to half below, 1500 ms per pass, reversing forever at
	 * constant speed.
	 */
	private void initScanLineAni() {
		if (mAnimation == null) {
			mAnimation = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.5f
					);
			mQrLineView.setVisibility(View.VISIBLE);
			mAnimation.setDuration(DELAY_ANI_DURATION);
			mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
			mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
			mAnimation.setInterpolator(new LinearInterpolator());
		}
		// Attaching the animation and calling startNow makes the line move at once, without
		// waiting for another start call.
		mQrLineView.setAnimation(mAnimation);
		mAnimation.startNow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initUI has already set mSurfaceHolder, so the holder check passes on every resume after
		// onCreate; the open pairs with closeDriver in onPause.
		if(CameraManager.getInstance() != null && mSurfaceHolder != null){
			CameraManager.getInstance().openDriver(mSurfaceHolder);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(CameraManager.getInstance() !=null){
			CameraManager.getInstance().closeDriver();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops ScanManager from delivering results to this destroyed screen.
		ScanManager.getInstance().unRegisterScanListener(onScanListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.rl_help_btn:
			Intent intent = new Intent(TestScanningActivity.this,
					HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.camera_flash_btn:
			// The layout's selected state stands for the flash being on. Example: selected is
			// false, a tap calls openLightOrNot(true), which sets selected to true, and the
			// pressed background is shown.
			if (camera_flash_btn.isSelected()) {
				openLightOrNot(false);
				camera_flash_btn.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
			} else {
				openLightOrNot(true);
				camera_flash_btn.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
			}
			break;
		case R.id.tbtn_query:
			this.setScanCodeMode();
			break;
		case R.id.tbtn_check_code:
			this.setCheckCodeMode();
			break;
		case R.id.tbtn_qr_code:
			this.setScanQRCodeMode();
			break;
		}
	}
	
	/**
	 * surfaceCreated stores the new holder and opens the camera on it, so the first preview starts
	 * here rather than in onResume; surfaceDestroyed releases the camera manager along with the
	 * surface.
	 */
	private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			initCamera();
			CameraManager.getInstance().openDriver(holder);
		};

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if(CameraManager.getInstance() != null){
				CameraManager.getInstance().destroy();
			}			
		}
	};

	/**
	 * 初始化照相机
	 */
	private void initCamera() {
		// 初始化摄像头
		CameraManager.getInstance();
		return;
	}

	/**
	 * 初始化 UI
	 */
	private void initUI() {
		camera_flash_btn = (RelativeLayout) findViewById(R.id.camera_flash_btn);
		tbtn_query = (ToggleButton) findViewById(R.id.tbtn_query);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		tbtn_qr_code = (ToggleButton) findViewById(R.id.tbtn_qr_code);
		tbtn_check_code = (ToggleButton) findViewById(R.id.tbtn_check_code);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_help_btn = (ImageView) findViewById(R.id.rl_help_btn);
		
		mQrLineView = (ImageView) findViewById(R.id.test_capture_scan_line);
		capture_preview = (SurfaceView) findViewById(R.id.capture_preview);
		
		max_tv  = (TextView) findViewById(R.id.max_tv);
		min_tv  = (TextView) findViewById(R.id.min_tv);
		quality_tv  = (TextView) findViewById(R.id.quality_tv);
		data_tv  = (TextView) findViewById(R.id.data_tv);
		
		max_seekbar = (SeekBar) findViewById(R.id.max_seekbar);
		min_seekBar = (SeekBar) findViewById(R.id.min_seekBar);
		quality_seekBar = (SeekBar) findViewById(R.id.quality_seekBar);
		
		mSurfaceHolder = capture_preview.getHolder();
		// PUSH_BUFFERS was needed for camera preview on old platform versions; newer versions
		// ignore this setting.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setKeepScreenOn(true);
		// Registering the callback here is what lets surfaceCreated open the camera once the
		// preview surface exists.
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		
		camera_flash_btn.setOnClickListener(this);
		tbtn_query.setOnClickListener(this);
		tbtn_qr_code.setOnClickListener(this);
		tbtn_check_code.setOnClickListener(this);
		rl_help_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);

	}

	/**
	 * 打开或关闭闪光灯
	 */
	private void openLightOrNot(boolean isOpenLight) {

		// Without a camera manager the flash can't be switched, so the button is shown as off.
		// Otherwise the light is turned on or off and the selected state mirrors it.
		if (CameraManager.getInstance() == null) {
			camera_flash_btn.setSelected(false);
			return;
		}

		if (isOpenLight && CameraManager.getInstance() != null) {
			CameraManager.getInstance().openLight();
			camera_flash_btn.setSelected(true);
		} else {
			if (null != CameraManager.getInstance()) {
				CameraManager.getInstance().offLight();
				camera_flash_btn.setSelected(false);
			}
		}
	}

	/**
	 * 扫码查询模式
	 */
	private void setScanCodeMode() {
		// The three mode methods share one pattern: set code type and scan type on ScanManager
		// when it exists, check only the matching toggle, and set the title. Query uses
		// PRIBERIO_CODE with SCAN_CODE, check uses PRIBERIO_CODE with CHECK_CODE, and QR uses
		// QR_CODE with SCAN_CODE.
		if (null != ScanManager.getInstance()) {
			ScanManager.getInstance().setCodeType(CodeType.PRIBERIO_CODE.value);
			ScanManager.getInstance().setScanType(ScanType.SCAN_CODE.value);
		}
		tbtn_query.setChecked(true);
		tbtn_qr_code.setChecked(false);
		tbtn_check_code.setChecked(false);
		// This title comes from the SDK's string resources, while the other two modes use the
		// app's own strings.
		tv_title.setText(getString(com.priberio.sdk.R.string.string_sdk_query));
	}

	/**
	 * 扫码鉴定模式
	 */
	private void setCheckCodeMode() {
		if (null != ScanManager.getInstance()) {
			ScanManager.getInstance().setCodeType(CodeType.PRIBERIO_CODE.value);
			ScanManager.getInstance().setScanType(ScanType.CHECK_CODE.value);
		}
		tbtn_query.setChecked(false);
		tbtn_qr_code.setChecked(false);
		tbtn_check_code.setChecked(true);
		tv_title.setText(getString(R.string.string_check_code));
	}

	/**
	 * 扫二维码模式
	 */
	private void setScanQRCodeMode() {
		if (null != ScanManager.getInstance()) {
			ScanManager.getInstance().setCodeType(CodeType.QR_CODE.value);
			ScanManager.getInstance().setScanType(ScanType.SCAN_CODE.value);
		}
		tv_title.setText(getString(R.string.string_barcode_and_qrcode));
		tbtn_query.setChecked(false);
		tbtn_qr_code.setChecked(true);
		tbtn_check_code.setChecked(false);
	}
	/**
	 * 扫码回调
	 */
	private ScanListener onScanListener = new ScanListener() {
		@Override
		public void onScan(int id, String data) {
		Log.i("codeTest", "扫码类型-------->"+id);
			// The id and data are handed to mhandler, so the UI work in handleMessage runs on the
			// handler's thread rather than in this callback.
			Message msg = mhandler.obtainMessage();
			msg.what = id;
			msg.obj = data;
			mhandler.sendMessage(msg);
			Log.i("codeTest", "扫码data-------->"+data);
			// Scanning restarts right after each result, so the camera keeps scanning while the
			// posted message is handled.
			ScanManager.getInstance().startScan();
		}
	};
	/**
	 * The handler is created while the activity is constructed, so it is bound to the main
	 * thread's looper.
	 */
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			Log.i("codeTest", "id:   "+msg.what);
			Log.i("codeTest", "data111111:   "+msg.obj);			
			switch (msg.what) {
			// Only QCCODE_SUCCESS opens the scanned data as a web page; QRCODE_SUCCESS further
			// down only shows a toast.
			case ScanListener.QCCODE_SUCCESS:
				goToWebview(msg.obj.toString());
				break;
			case ScanListener.FAIL:
				// Each error id shows its constant name at the bottom; MyToastUtil cancels the
				// previous toast, so results that arrive quickly do not stack up.
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," FAIL111");
				break;
			case ScanListener.PRIBERIO_KEY_ERROR:
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," PRIBERIO_KEY_ERROR111");
				break;
			case ScanListener.NO_NETWORK_EXCEPTION:
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," NO_NETWORK_EXCEPTION111");
				break;
			case ScanListener.SCAN_MODE_ERROR:
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," SCAN_MODE_ERROR111");
				break;
			case ScanListener.SCAN_RESULT_EXCEPTION:
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," SCAN_RESULT_EXCEPTION111");
				break;
			case ScanListener.SCAN_RESULT_CODECOPY:
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," SCAN_RESULT_CODECOPY111");
				break;

			case ScanListener.QRCODE_SUCCESS:
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," QRCODE_SUCCESS111");
				break;
			case ScanListener.SCAN_MODE_EXCEPTION:
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," SCAN_MODE_EXCEPTION111");
				break;
			case ScanListener.LOCATION_ERROR:
				MyToastUtil.getInstance().showToastOnButtom(TestScanningActivity.this," LOCATION_ERROR111");
				break;
			// Ids not listed here are ignored.
			default:
				break;
			}						
		};
	};




	
	/**
	 * Null or empty data opens nothing. The data is passed under the key "web_url", which
	 * WebViewActivity reads in loadUrlFromIntent.
	 */
	public void goToWebview(String scan){
		if(scan !=null && scan.length()!=0){

		
			Intent intent2 = new Intent(this, WebViewActivity.class);
			intent2.putExtra("web_url", scan);
			startActivity(intent2);
		}
	}
}
