/*
 * Runs the camera scanning screen: it wires the preview surface to CameraManager, registers
 * listeners with the ScanManager singleton, and sends every result, failure code and timer event
 * through one Handler on the main thread. A list used as a gate lets only the first onScan result
 * through, and later ones are dropped until resetScanState clears the list and restarts scanning.
 * handleScanResult routes decoded text to a plain text screen, to a WebViewActivity with device
 * details appended, or to an outside browser. Three toggles pick the code type and scan type given
 * to ScanManager. onResume reopens the camera and schedules a reset, onPause stops scanning and
 * closes the camera, and onDestroy unregisters the listeners and drops queued messages.
 */
package com.priberio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixletra.lib.camera.CameraManager;
import com.priberio.sdk.CodeType;
import com.priberio.sdk.R;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.ScanType;
import com.priberio.sdk.callback.ScanCheckListener;
import com.priberio.sdk.callback.ScanListener;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.network.HttpDataAsynHelper;
import com.priberio.sdk.util.MyToastUtil;
import com.priberio.sdk.util.log.Mylog;
import com.jalronex.tinsecret.counterfeitScan.HelpActivity;
import com.lorvoLio.WebViewActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 扫描中
 * 
 **/
public class ScanningActivity extends Activity implements View.OnClickListener {
	/** 扫描日志 */
	private final String TAG = ScanningActivity.class.getSimpleName();
	/**
	 * Set in initViews and again in surfaceCreated; onResume reopens the camera driver only while
	 * it is non-null.
	 */
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Its selected state tracks whether the light was last switched on, and onClick reads it to
	 * decide which way to toggle.
	 */
	private RelativeLayout flashButton;
	/** 查询按钮 */
	private ToggleButton queryToggle;
	/** 查码按钮 */
	private ToggleButton checkCodeToggle;
	/** 二维码、条形码按钮 */
	private ToggleButton qrCodeToggle;
	/** 标题 */
	private TextView titleText;
	/** 帮助按钮 */
	private ToggleButton helpToggle;
	/** 返回按钮 */
	private ToggleButton backToggle;
	/** 扫描线 */
	private ImageView scanLineView;
	/** 扫描线动画 */
	private TranslateAnimation scanLineAnimation;
	/** 预览surface */
	private SurfaceView previewView;
	/** 是否接收到扫码结果 */
	private ArrayList<Integer> flag = new ArrayList<Integer>();
	/** 扫描线动画时长 */
	private final int scanLineDuration = 1500;
	/** 恢复扫描时间 */
	private final int resumeDelay = 1500;
	/**
	 * Built on first show and reused afterwards; not cancelable, so only the accept button or
	 * onPause closes it.
	 */
	private AlertDialog copyDialog = null;
	private View copyDialogView = null;
	/** “复制到消费者查询码” */
	private RelativeLayout copyDialogAcceptLayout;
	/**
	 * Built on first show and reused; not cancelable, so only its close button dismisses it.
	 */
	private AlertDialog incompatibleDialog = null;
	/** 不兼容dialog */
	private View incompatibleDialogView = null;
	/** 不兼容dialog---取消 */
	private ImageButton closeIncompatibleButton;
	/** 不兼容dialog---跳转到帮助 */
	private TextView goToHelpText;
	/**
	 * surface回调
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The driver is opened here with the live holder; openCamera only checks that a
			// CameraManager instance exists.
			surfaceHolder = holder;
			openCamera();
			CameraManager.getInstance().openDriver(holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases the camera manager once the preview surface is gone.
			if (CameraManager.getInstance() != null) {
				CameraManager.getInstance().destroy();
			}
		}
	};

	/**
	 * 开始扫描线动画
	 */
	private void startScanLineAnimation() {
		// The animation is built once and reused. It moves the line from half the parent's height
		// above its start to half below, over 1500 ms each way, reversing forever. On a 1000-pixel
		// parent that is a sweep from -500 to +500 pixels.
		if (scanLineAnimation == null) {
			scanLineAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, -0.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
			scanLineView.setVisibility(View.VISIBLE);
			scanLineAnimation.setDuration(scanLineDuration);
			scanLineAnimation.setRepeatCount(Animation.INFINITE);
			scanLineAnimation.setRepeatMode(Animation.REVERSE);
			scanLineAnimation.setInterpolator(new LinearInterpolator());
		}

		scanLineView.setAnimation(scanLineAnimation);
		scanLineAnimation.startNow();
	}

	/**
	 * 扫描监听
	 */
	private ScanListener scanListener = new ScanListener() {
		@Override
		public void onScan(int codeType, String data) {
			Mylog.e(TAG, "codeType:" + codeType+"data:" + data);
			// This is the gate. The first result adds an entry and is posted with codeType as the
			// message code. While the list is non-empty, later results are dropped until
			// resetScanState clears it.
			if (flag.size() <= 0) {
				flag.add(1);
				Message msg = handler.obtainMessage();
				msg.what = codeType;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * 设置闪光灯状态
	 * 
	 * @param on
	 */
	private void setFlashLight(boolean on) {
		// With no CameraManager the button is only deselected, so it never shows the light as on.
		CameraManager manager = CameraManager.getInstance();
		if (manager != null) {
			if (on) {
				if (CameraManager.getInstance() != null) {
					CameraManager.getInstance().openLight();
					flashButton.setSelected(true);
				}
			} else {
				if (CameraManager.getInstance() != null) {
					CameraManager.getInstance().offLight();
					flashButton.setSelected(false);
				}
			}
		} else {
			flashButton.setSelected(false);
		}
	}
	private ScanCheckListener scanCheckListener = new ScanCheckListener() {
		@Override
		public void onCheck(String data) {
			// Check results skip the gate and are posted under the data_tv view id, which the
			// handler routes to handleScanResult.
			Message msg = handler.obtainMessage();
			msg.what = R.id.data_tv;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	};
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Message msg = handler.obtainMessage();
			msg.what = seekBar.getId();
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};
	/**
	 * handle消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes mix ScanListener constants, view ids and the literal 119 posted by
			// onResume; codes without a case are ignored.
			switch (msg.what) {
			case R.id.ll_inconpatible_view:
				// The check can answer after the screen has closed; its dialog is then dropped.
				if (isFinishing() || isDestroyed()) {
					break;
				}
				showIncompatibleDialog(true);
				ScanManager.getInstance().startScan();
				break;
				
			// msg.obj holds the data string passed to onScan.
			case ScanListener.QCCODE_SUCCESS:
				String url = msg.obj.toString();
				openScanResult(url);
				break;
			// Each failure code shows its own name in a toast and calls resetScanState, reopening
			// the gate for the next scan.
			case ScanListener.FAIL:
				// Handler消息“扫码失败”
				MyToastUtil.getInstance().showToastOnBottom(ScanningActivity.this, " FAIL");
				resetScanState();
				break;
			
			case ScanListener.SCAN_MODE_ERROR:
				// Handler消息“扫码失败”
				MyToastUtil.getInstance().showToastOnBottom(ScanningActivity.this, " SCAN_MODE_ERROR");
				resetScanState();
				break;
				
			case ScanListener.NO_NETWORK_EXCEPTION:
				// Handler消息“扫码失败”
				MyToastUtil.getInstance().showToastOnBottom(ScanningActivity.this, " NO_NETWORK_EXCEPTION");
				resetScanState();
				break;
			case ScanListener.PRIBERIO_KEY_ERROR:
				// Handler消息“扫码失败”
				MyToastUtil.getInstance().showToastOnBottom(ScanningActivity.this, " VENDOR_KEY_ERROR");
				resetScanState();
				break;
			case ScanListener.LOCATION_ERROR:
				// Handler消息“扫码失败”
				MyToastUtil.getInstance().showToastOnBottom(ScanningActivity.this, " LOCATION_ERROR");
				resetScanState();
				break;
			case ScanListener.SCAN_MODE_EXCEPTION:
				// Handler消息“扫码失败”
				MyToastUtil.getInstance().showToastOnBottom(ScanningActivity.this, " SCAN_MODE_EXCEPTION");
				resetScanState();
				break;
			case ScanListener.SCAN_RESULT_EXCEPTION:
				// Handler消息“扫码失败”
				MyToastUtil.getInstance().showToastOnBottom(ScanningActivity.this, " SCAN_RESULT_EXCEPTION");
				resetScanState();
				break;
			// Posted by onResume resumeDelay (1500 ms) after the screen returns, so scanning
			// restarts once it is back in front.
			case 119:
				// 重置扫描标志
				resetScanState();
				break;

		
			case R.id.data_tv:
				handleScanResult(msg.obj.toString());
				break;
			// The gate stays closed while the copy dialog is up, and dismissing it through
			// showCopyDialog(false) resets the state. If the decode type is not SBAR no dialog
			// appears, and the gate stays closed until the next onResume reset.
			case ScanListener.SCAN_RESULT_CODECOPY:
				showCopyDialog(true);
				break;
			
			}
		}

	};

	

	/**
	 * 打开扫码结果哦页面
	 * 
	 * @param url
	 */
	private void openScanResult(String url) {
		// An empty URL clears the gate and restarts scanning at once instead of opening a page.
		if(url==null||url.length()==0){
			resetScanState();
		}else {
			// The gate is not cleared here; coming back to this screen runs onResume, whose
			// delayed 119 message reopens it.
			Intent it=new Intent(this,WebViewActivity.class);
			it.putExtra("web_url", url);
			startActivity(it);
		}
	}

	/**
	 * 打开相机
	 */
	private void openCamera() {

		CameraManager manager = CameraManager.getInstance();
		if (manager == null) {
			return;
		}
	}
	
	/**
	 * 处理扫描到的二维码策略
	 */
	private void handleScanResult(String address){
		Mylog.e(TAG, "扫描到的二维码地址："+address);
		// Empty text reopens the gate at once, as openScanResult does for an empty URL.
		if(address==null||address.length()==0){
			resetScanState();
		}else {
			// Anything not starting with http goes to QrcodeResultActivity under the qr_content
			// extra. https addresses also match the prefix and stay on the web path.
			if(!address.startsWith("http")){
				Intent it=new Intent(this,QrcodeResultActivity.class);
				it.putExtra("qr_content", address);
				startActivity(it);
			}else {
				boolean vendorUrl=isVendorUrl(address);
				if(vendorUrl){
					boolean hasQuestionMark=address.contains("?");//是否包含问号
					String lon=""+Constants.longitude;
					String lat=""+Constants.latitude;
					if(!hasQuestionMark){
						address=address+"?";
					}else {
						address=address+"&";
					}
					address=address+"lon="+lon+"&lat="+lat+"&model="+Constants.model+"&imei="+Constants.imei+"&osversion="+Constants.osVersion;
				}
				Mylog.e(TAG, "扫描到的二维码地址2："+address);
				// Other hosts open in whatever app handles ACTION_VIEW for the URI. Vendor hosts
				// stay in WebViewActivity with the same web_url extra that openScanResult uses.
				if(!vendorUrl){
					//使用网页直接打开
					Intent it=new Intent(Intent.ACTION_VIEW);
					Uri uri=Uri.parse(address);
					it.setData(uri);
					startActivity(it);
				}else {
					//使用WebViewActivity打开
					Intent it=new Intent(this,WebViewActivity.class);
					it.putExtra("web_url", address);
					startActivity(it);
				}
				
			}
			
		}
	}

	/**
	 * 判断地址的主机是否属于vendor.example
	 */
	private boolean isVendorUrl(String address) {
		// Parsing with Uri bases the check on the real host. Both scheme and host must be present,
		// the scheme must be http or https, and the host must be vendor.example or end in
		// .vendor.example.
		Uri uri = Uri.parse(address);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		// Locale.ROOT keeps lowercasing independent of the device language. For example
		// shop.VENDOR.example passes, while notvendor.example and vendor.example.org fail because
		// neither equals the host nor ends with the dotted suffix.
		host = host.toLowerCase(Locale.ROOT);
		return host.equals("vendor.example") || host.endsWith(".vendor.example");
	}

	/**
	 * 显示/隐藏---复制到消费查询码
	 * 
	 * @param show
	 */
	private void showCopyDialog(boolean show) {
		// Hiding resets the scan state only when the dialog was actually showing, so a call with
		// nothing on screen, as from most onPause calls, leaves the gate alone.
		if (!show) {
			if (copyDialog != null) {
				if (copyDialog.isShowing()) {
					copyDialog.dismiss();
					resetScanState();
				}
			}
		} else {
			// Only the SBAR decode type shows the dialog; otherwise the call does nothing.
			if (Constants.DECODE_TYPE == Constants.DECODE_TYPE_SBAR) {
				if (copyDialog == null) {
					copyDialog = new AlertDialog.Builder(ScanningActivity.this).setView(copyDialogView).setCancelable(false).create();
				}
				if (copyDialog != null) {
					copyDialog.show();
					Window dialogWindow = copyDialog.getWindow();
					Display display = getWindowManager().getDefaultDisplay();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					// Size is set as fractions of the display after show: a 1080x1920 screen gives
					// 864 pixels wide by 768 high.
					lp.height = (int) (display.getHeight() * 0.4); // 高度设置为屏幕的0.4
					lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
					dialogWindow.setAttributes(lp);
				}
				setFlashLight(false);
			}

		}
	}

	@SuppressLint("InflateParams")
	private void initViews() {

		flashButton = (RelativeLayout) findViewById(R.id.camera_flash_btn);
		queryToggle = (ToggleButton) findViewById(R.id.tbtn_query);
		qrCodeToggle = (ToggleButton) findViewById(R.id.tbtn_qr_code);
		checkCodeToggle = (ToggleButton) findViewById(R.id.tbtn_check_code);
		titleText = (TextView) findViewById(R.id.tv_title);
		helpToggle = (ToggleButton) findViewById(R.id.rl_help_btn);
		backToggle = (ToggleButton) findViewById(R.id.back_btn);
		scanLineView = (ImageView) findViewById(R.id.test_capture_scan_line);
		previewView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceHolder = previewView.getHolder();

		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		// The callback opens the camera driver once the surface exists, so the preview cannot
		// start without this registration.
		surfaceHolder.addCallback(surfaceCallback);
		// Dialog layouts are inflated without a parent because AlertDialog attaches them, which is
		// why the InflateParams lint is suppressed.
		copyDialogView = LayoutInflater.from(ScanningActivity.this).inflate(R.layout.code_copy_dialog_view, null);
		if (copyDialogView != null) {
			copyDialogAcceptLayout = (RelativeLayout) copyDialogView.findViewById(R.id.code_copy_dialog_accpet_btn);
			copyDialogAcceptLayout.setOnClickListener(this);
		}
		incompatibleDialogView = LayoutInflater.from(this).inflate(R.layout.incompatible_dialog_view, null);
		if (incompatibleDialogView != null) {
			closeIncompatibleButton = (ImageButton) incompatibleDialogView.findViewById(R.id.btn_close_incompatible_view);
			goToHelpText = (TextView) incompatibleDialogView.findViewById(R.id.btn_go_to_help);
			closeIncompatibleButton.setOnClickListener(this);
			goToHelpText.setOnClickListener(this);
		}
		// Every clickable view, including the buttons inside both dialog layouts, reports to this
		// activity's onClick.
		flashButton.setOnClickListener(this);
		queryToggle.setOnClickListener(this);
		qrCodeToggle.setOnClickListener(this);
		checkCodeToggle.setOnClickListener(this);
		helpToggle.setOnClickListener(this);
		backToggle.setOnClickListener(this);
	}

	/**
	 * 显示/隐藏---机型不兼容对话框
	 * 
	 * @param show
	 */
	private void showIncompatibleDialog(boolean show) {
		// Unlike the copy dialog, hiding this one does not reset the scan state.
		if (!show) {
			if (incompatibleDialog != null) {
				if (incompatibleDialog.isShowing()) {
					incompatibleDialog.dismiss();
				}
			}
		} else {
			if (incompatibleDialog == null) {
				incompatibleDialog = new AlertDialog.Builder(ScanningActivity.this).setView(incompatibleDialogView).setCancelable(false).create();
			}
			if (incompatibleDialog != null) {
				incompatibleDialog.show();
				Window dialogWindow = incompatibleDialog.getWindow();
				Display display = getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// On a 1920-pixel-tall display, 0.7 of the height makes the dialog 1344 pixels
				// high.
				lp.height = (int) (display.getHeight() * 0.7); // 高度设置为屏幕的0.7
				lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
				dialogWindow.setAttributes(lp);
			}
			setFlashLight(false);
		}
	}

	/**
	 * 选择查询模式
	 */
	private void selectQueryMode() {
		// The three toggles form one exclusive group, and each selector sets all three. Query and
		// check modes both use PRIBERIO_CODE and differ only in scan type.
		if (ScanManager.getInstance() != null) {
			ScanManager.getInstance().setCodeType(CodeType.PRIBERIO_CODE.value);
			ScanManager.getInstance().setScanType(ScanType.SCAN_CODE.value);
		}
		queryToggle.setChecked(true);
		qrCodeToggle.setChecked(false);
		checkCodeToggle.setChecked(false);
		titleText.setText(getString(R.string.string_scan));
	}

	/**
	 * 选择查码模式
	 */
	private void selectCheckMode() {
		queryToggle.setChecked(false);
		qrCodeToggle.setChecked(false);
		checkCodeToggle.setChecked(true);
		titleText.setText(getString(R.string.string_check_code));
		if (ScanManager.getInstance() != null) {
			ScanManager.getInstance().setCodeType(CodeType.PRIBERIO_CODE.value);
			ScanManager.getInstance().setScanType(ScanType.CHECK_CODE.value);
		}
	}

	/**
	 * 选择二维码、条形码模式
	 */
	private void selectQrMode() {
		// QR mode switches the code type to QR_CODE while keeping the plain SCAN_CODE scan type.
		if (ScanManager.getInstance() != null) {
			ScanManager.getInstance().setCodeType(CodeType.QR_CODE.value);
			ScanManager.getInstance().setScanType(ScanType.SCAN_CODE.value);
		}
		titleText.setText(getString(R.string.string_barcode_and_qrcode));
		queryToggle.setChecked(false);
		qrCodeToggle.setChecked(true);
		checkCodeToggle.setChecked(false);
	}

	/**
	 * 打开帮助页面
	 */
	private void openHelpPage() {
		Intent it = new Intent(this, HelpActivity.class);
		startActivity(it);
	}

	/**
	 * 重置扫描状态
	 */
	private void resetScanState() {
		// Clearing before startScan lets the first result from the restarted scan pass the gate.
		if (flag.size() > 0) {
			flag.clear();
		}
		ScanManager.getInstance().startScan();
	}
	
	/**
	 * 检查机型兼容性
	 */
	private void checkDeviceCompatibility(){
		// Only a returned code of "1" triggers the incompatible dialog; other codes, errors and
		// bundle data are ignored. The result goes through the handler, which checks that the
		// screen is still open before showing the dialog.
		HttpDataAsynHelper.checkMachineModelAsync(Constants.brand, Constants.model, Constants.ostype, new HttpDataAsynHelper.Callback() {
			
			@Override
			public void onError(Exception e) {
				
				
			}
			
			@Override
			public void onData(Bundle data) {
				
				
			}

			@Override
			public void onCode(String code) {
				if(code==null||code.length()<=0){
					
				}else {
					if(code.equals("1")){
						handler.sendEmptyMessage(R.id.ll_inconpatible_view);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The selected state, which setFlashLight keeps, decides the direction, and the background
		// is swapped alongside to show the light state.
		if (v.getId() == R.id.camera_flash_btn) {
			boolean isFlashBtnSelected = flashButton.isSelected();
			if (!isFlashBtnSelected) {
				setFlashLight(true);
				flashButton.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
			} else {
				setFlashLight(false);
				flashButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
			}

		} else if (v.getId() == R.id.tbtn_query) {
			selectQueryMode();
		} else if (v.getId() == R.id.tbtn_check_code) {
			selectCheckMode();
		} else if (v.getId() == R.id.tbtn_qr_code) {
			selectQrMode();
		} else if (v.getId() == R.id.rl_help_btn) {
			openHelpPage();
		} else if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.btn_close_incompatible_view) {
			showIncompatibleDialog(false);
		} else if (v.getId() == R.id.code_copy_dialog_accpet_btn) {

			showCopyDialog(false);
		} else if (v.getId() == R.id.btn_go_to_help) {
			openHelpPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole window, in addition to the preview surface's
		// keep-screen-on flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.sdk_qr_scan);
		
		// Must follow setContentView because it looks up views in that layout. It must also
		// precede listener registration, because handled results use the flash button and dialog
		// layouts it prepares.
		initViews();
		ScanManager.getInstance().registerScanListener(scanListener);
		ScanManager.getInstance().registerScanCheckListener(scanCheckListener);
		startScanLineAnimation();
		checkDeviceCompatibility();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the ScanManager singleton from calling back into a finished
		// activity. Removing all messages drops a pending 119 reset or any queued result.
		ScanManager.getInstance().unRegisterScanListener(scanListener);
		ScanManager.getInstance().unRegisterScanCheckListener(scanCheckListener);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scanning stops before the camera driver closes. The copy dialog is then dismissed, which
		// resets the scan state if it was showing.
		ScanManager.getInstance().stopScan();
		if (CameraManager.getInstance() != null) {
			CameraManager.getInstance().closeDriver();
		}
		showCopyDialog(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the driver closed in onPause; surfaceCreated also opens it when the surface is
		// first built.
		if (CameraManager.getInstance() != null && surfaceHolder != null) {
			CameraManager.getInstance().openDriver(surfaceHolder);
		}
		// After 1500 ms this resets the gate and restarts scanning, clearing any result still held
		// from before the pause.
		handler.sendEmptyMessageDelayed(119, resumeDelay);
	}
}
