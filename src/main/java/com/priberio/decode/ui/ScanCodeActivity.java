/*
 * Camera scanning screen: it shows the preview with an animated scan line, three toggles for the
 * decode mode, a flash button and help and back buttons. onCreate builds the views, the animation
 * and the scan manager; onResume starts the animation and, once camera permission is held, the
 * scan; onStop stops both and removes the listener. When the window focus changes, the capture
 * frame and preview sizes are passed to the manager. Results come back through scanListener and
 * the static helpers: a barcode opens a web page, a QR code goes through handleScanResult, and
 * errors go to handleSdkError.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.priberio.decode.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.ui.base.CameraBaseActivity;
import com.priberio.decode.ui.view.ErrorDialog;
import com.priberio.decode.utils.ToastUtils;
import com.priberio.lib.utils.SystemUtil;
import com.jalronex.tinsecret.counterfeitScan.HelpActivity;
import com.jalronex.tinsecret.counterfeitScan.WebViewActivity;

import java.util.Locale;

/**
 * 二维码扫描Activity页面
 */
public class ScanCodeActivity extends CameraBaseActivity implements View.OnClickListener {
	private RelativeLayout cameraFlashButton;   // 开关灯区域
	private RelativeLayout helpPressLayout;     // 帮助按钮
	private ImageButton backButton;				// 返回按钮
	
	/**
	 * Kept in the activity so startScanning can apply the chosen mode again each time scanning
	 * restarts after a resume.
	 */
	private int scanMode = Constants.DecodeConstant.DECODE_MODE_TRAC_SOURCE;
	
	// 工具类
	private PriberioScanManage scanManager;
	private Context context;
	
	private AutoFitTextureView previewView;     // 相机预览窗口
	private ToggleButton flashToggle;           // 闪光灯开关
	private ToggleButton helpButton;            // 帮助按钮
	
	private ToggleButton queryButton;           // 快货查询按钮
	private ToggleButton qrCodeButton;          // 二维码按钮
	private ToggleButton checkCodeButton;       // 查验码按钮
	
	private ImageView captureView;
	
	private TranslateAnimation scanAnimation;   // 扫描线动画
	private ImageView scanLine;                 // 扫描线
	
	private TextView codeInfoView;

	

	/**
	 * The listener added here is removed in onStop, and startScanning adds it again on every
	 * resume.
	 */
	private void initScanManager() {
		previewView = findViewById(R.id.texture_camera_preview);
		scanManager = new PriberioScanManage();
		scanManager.init();

		scanManager.registerScanListener(scanListener);
	}
	
	/**
	 * 初始化扫描线动画
	 */
	private void initScanAnimation(){
		if(null == scanAnimation){
			// X stays fixed (absolute 0 to 0), while Y goes from the parent's top (0.0) to its
			// full height (1.0). With REVERSE repeat and 1500 ms per pass, the line sweeps down
			// and back in 3000 ms, with no end.
			scanAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0F, TranslateAnimation.ABSOLUTE, 0.0f,
		            TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
			scanLine.setVisibility(View.VISIBLE);
			scanAnimation.setDuration(1500);
			scanAnimation.setRepeatCount(Animation.INFINITE);
			scanAnimation.setRepeatMode(Animation.REVERSE);
			scanAnimation.setInterpolator(new LinearInterpolator());
		}
	}
	
	/**
	 * 开启动画效果
	 */
	private void startScanAnimation(){
		// The animation is built once in initScanAnimation; this attaches it and starts it from
		// now, so resuming restarts the sweep at the top.
		scanLine.setAnimation(scanAnimation);
		scanAnimation.startNow();
	}
	/**
	 * 停止动画效果
	 */
	private void stopScanAnimation(){
		scanLine.clearAnimation();
	}

	/**
	 * 打开帮助页面
	 */
	private void openHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * 切换到二维码扫码模式 设置扫码模式为二维码扫码
	 */
	private void switchToQrCode() {
		// If the manager is missing, only the toggles change and scanMode keeps its old value. The
		// same holds for the other two switch methods.
		if (null != scanManager) {
			scanMode = Constants.DecodeConstant.DECODE_MODE_QR;
			scanManager.setScanMode(Constants.DecodeConstant.DECODE_MODE_QR);
		}
		// Exactly one of the three mode toggles is left checked, so they work as a radio group.
		queryButton.setChecked(false);
		qrCodeButton.setChecked(true);
		checkCodeButton.setChecked(false);
	}

	/**
	 * 切换到查验码扫码模式
	 */
	private void switchToCheckCode() {
		if (null != scanManager) {
			scanMode = Constants.DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING;
			scanManager.setScanMode(Constants.DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING);
		}
		queryButton.setChecked(false);
		qrCodeButton.setChecked(false);
		checkCodeButton.setChecked(true);
	}

	/**
	 * 切换到快货扫描模式
	 */
	private void switchToQuery() {
		if (null != scanManager) {
			scanMode = Constants.DecodeConstant.DECODE_MODE_TRAC_SOURCE;
			scanManager.setScanMode(Constants.DecodeConstant.DECODE_MODE_TRAC_SOURCE);
		}
		queryButton.setChecked(true);
		qrCodeButton.setChecked(false);
		checkCodeButton.setChecked(false);
	}

	/**
	 * 初始化控件Init views.
	 */
	private void initViews() {
		cameraFlashButton = findViewById(R.id.camera_flash_btn);
		flashToggle = findViewById(R.id.toggleButton1);
		queryButton = findViewById(R.id.tbtn_query);
		qrCodeButton = findViewById(R.id.tbtn_qr_code);
		checkCodeButton = findViewById(R.id.tbtn_check_code);
		helpButton = findViewById(R.id.rl_help_btn);
		helpPressLayout = findViewById(R.id.rl_help_press);
		backButton = (ImageButton) findViewById(R.id.ib_back);

		scanLine = (ImageView) findViewById(R.id.iv_scan_line);

		cameraFlashButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		qrCodeButton.setOnClickListener(this);
		checkCodeButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		helpPressLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		codeInfoView = (TextView) findViewById(R.id.tv_code_info_show);
		
		captureView = (ImageView) findViewById(R.id.iv_capture);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tbtn_query)//快货
		{
			switchToQuery();
		} else if (id == R.id.tbtn_check_code) //查验码
		{
			switchToCheckCode();
		} else if (id == R.id.tbtn_qr_code) //二维码
		{
			switchToQrCode();
		} else if (id == R.id.camera_flash_btn) {
			//切换相机闪灯
			if (flashToggle.isSelected()) {
				setFlashlight(false);
			} else {
				setFlashlight(true);
			}
		} else if (id == R.id.rl_help_press) {
			openHelp();
		} else if (id == R.id.ib_back) {
			this.finish();
		} 
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before setContentView, because a window
		// feature cannot be requested after the content is set.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = ScanCodeActivity.this;

		setContentView(R.layout.activity_scan_code);

		// initViews must run first: initScanAnimation makes scanLine visible, and
		// initScanManager's listener later needs the bound views.
		initViews();
		initScanAnimation();// 初始化扫描线动画
		initScanManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void requestCameraPermission() {
		// Request code 1 is the value onRequestPermissionsResult checks for.
		requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, 
		 @NonNull int[] grantResults) {
		if (requestCode == 1) {
			// A denial, or a result that does not hold exactly one entry, shows an error dialog. A
			// grant starts nothing here; scanning starts from startScanning.
			if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				ErrorDialog.newInstance("相机权限申请").show(getSupportFragmentManager(), "dialog");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		startScanAnimation();// 开始扫描动画
		// Scanning restarts on every resume, matching stopScan in onStop.
		startScanning();	// 开始扫描
	}

	@Override
	public void onStop() {
		super.onStop();

		stopScanAnimation();// 停止动画
		scanManager.stopScan(); 
		scanManager.unRegisterScanListerer(scanListener);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs on every focus gain or loss. Views are measured by then, so the widths read here
		// are not the 0 values seen in onCreate.
		Rect lShowRect = getViewRect(captureView);

		// 设置预览窗口大小
		Point lDevicePoint = getViewSize(previewView);

		com.priberio.decode.decode.info.ScreenInfo lRegion = new com.priberio.decode.decode.info.ScreenInfo();
		lRegion.setPreviewSize(lDevicePoint);
		lRegion.setScanningFrameInfo(lShowRect);

		scanManager.setScreenInfo(lRegion);
	}

	/**
	 * 开始扫描
	 */
	private void startScanning() {
		// From Android M on, camera access needs a runtime grant; below it, the permission is
		// granted at install and the scan starts right away.
		if (SystemUtil.getSDKVersion() >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// Request permissions
				requestCameraPermission();
			} else {
				scanManager.statScan(ScanCodeActivity.this, previewView);
				scanManager.registerScanListener(scanListener);

				scanManager.setScanMode(scanMode);

				// 默认打开闪灯
				setFlashlight(true);
			}
		} else {
			scanManager.statScan(ScanCodeActivity.this, previewView);
			scanManager.registerScanListener(scanListener);

			scanManager.setScanMode(scanMode);

			// 默认打开闪灯
			setFlashlight(true);
		}
	}

	/**
	 * Same calculation as in ScreenInfoBuilder: a view at (100, 300) sized 400 by 400 gives
	 * Rect(100, 300, 500, 700).
	 */
	private Rect getViewRect(ImageView scanView){
		int[] locations = new int[2];
		scanView.getLocationInWindow(locations);
		int sx = locations[0];
		int sy = locations[1];
		int width = scanView.getWidth();
		int height = scanView.getHeight();
		return new Rect(sx, sy, sx + width, sy + height);
	}

	private static boolean isPriberioHost(String url) {
		// A string with no host, such as text without a scheme, gives null and so counts as not
		// in-site.
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		// The host is lowercased with Locale.ROOT, so the comparison does not depend on the device
		// language. The leading dot in the suffix test matches subdomains but not a host that only
		// ends in the same letters.
		return host.equals("vendor.example") || host.endsWith(".vendor.example");
	}

	/**
	 * 获取预览控件的大小
	 */
	private Point getViewSize(TextureView cameraSurfaceView) {
		int lWidth = cameraSurfaceView.getWidth();
		int lHeight = cameraSurfaceView.getHeight();
		return new Point(lWidth, lHeight);
    }

	/**
	 * 在内置网页中显示结果
	 * 
	 * @param url 要打开的地址
	 */
	private void openWebPage(String url) {
		// With a null or empty address, no page opens and decoding is not reset here.
		if (null == url || url.length() == 0) {
			return;
		}
		Intent intent = new Intent(ScanCodeActivity.this, WebViewActivity.class);
		intent.putExtra("web_url", url);
		startActivity(intent);
	}

	/**
	 * 开关相机闪灯
	 * @param flag 是否打开闪灯
	 */
	private void setFlashlight(boolean flag) {
		if (null != scanManager) {
			scanManager.switchFlashlight(flag);
			// The UI reads back isOpenFlashlight instead of trusting flag, so the button shows the
			// real state if switching fails.
			if (scanManager.isOpenFlashlight()) {
				// 打开闪灯
				cameraFlashButton.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
				flashToggle.setSelected(true);
			} else {
				// 关闭闪灯
				cameraFlashButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
				flashToggle.setSelected(false);
			}
		}
	}

	private OnScanListener scanListener = new OnScanListener() {
		@Override
		public void onScanPriberio(ScanResult result) {
			onPriberioScanned(ScanCodeActivity.this, result.result);
		}

		@Override
		public void onScanQr(ScanResult result) {
			onQrScanned(ScanCodeActivity.this, result.result);
		}

		@Override
		public void onError(ScanResult result) {
			// The decoder is reset before the error is handled. handleSdkError resets again
			// afterwards, except for code 10001.
			getScanManager(ScanCodeActivity.this).decodeReset();
			String code = result.result;
			int type = result.state;
			onScanError(ScanCodeActivity.this, type, code);
		}
	};
	
	public static PriberioScanManage getScanManager(ScanCodeActivity param){
		return param.scanManager;
	}
	
	public static void onPriberioScanned(ScanCodeActivity activity, String result){
		activity.openWebPage(result);
	}
	
	public static void onQrScanned(ScanCodeActivity activity, String result){
		activity.handleScanResult(result);
	}
	
	
	public static void onScanError(ScanCodeActivity activity, int errorType, String result){
		activity.handleSdkError(errorType, result);
	}

    private void handleSdkError(int errorType, String result) {
		// errorType is ScanResult.state. Each listed code shows a toast except 10001, and unknown
		// codes show a generic message.
		switch (errorType) {
			case -1:
				ToastUtils.showMessage(context,"失败");
				break;
			case 10001:
				// 打开结果页面，不重置解码
				openWebPage(result);
				return;
			case 10002:
				/**
				 * 授权码不对
				 */
				ToastUtils.showMessage(context,"授权码key信息错误");
				break;
			case 10003:
				/**
				 * 授权码不对
				 */
				ToastUtils.showMessage(context,"授权码key信息错误");
				break;
			case 10004:
				//定位信息错误
				ToastUtils.showMessage(context,"定位信息错误");
				break;
			case 10005:
				//扫描错误
				ToastUtils.showMessage(context,"扫码模式发生异常");
				break;
				case 10006:
				/**
				 * 扫码结果错误
				 */
				ToastUtils.showMessage(context,"扫码结果发生异常");
				break;
				case 10007:
				/**
				 * 复制码
				 */
				ToastUtils.showMessage(context,"复制码");
				break;
			default:
				ToastUtils.showMessage(context,"handleSDKData code error");
				break;
		}
		// The reset lets decoding continue after the toast.
		if (scanManager != null) {
			scanManager.decodeReset();
		}
	}


	/**
	 * 处理扫码结果
	 * @param value 二维码内容
	 */
	private void handleScanResult(String value) {
		// A null or empty value is shown as a toast, and decoding resets so scanning goes on.
		if (value == null || value.length() == 0) {
			ToastUtils.showContent(context, value);
			scanManager.decodeReset();
			return;
		}

		if (value.contains("http")) {
			if(!value.substring(0, 4).equals("http"))
			{
				Intent intent = new Intent(ScanCodeActivity.this, QrResultActivity.class);
				intent.putExtra("qr_content", value);
				startActivity(intent);
				return;
			}
			// The coordinates are turned into strings by concatenation.
			String lon = Constants.LocationInfo.longitude + "";
			String lat = Constants.LocationInfo.latitude + "";

			// 识别到站内地址
			boolean hasPriberio = isPriberioHost(value);
			// 如果是站内地址
			if (hasPriberio) {
				if (value.contains("?")) {
					value = value + "&";
				} else {
					value = value + "?";
				}
				value = value + "lon=" + lon + "&" + "lat=" + lat + "&model=" + Constants.PhoneInfo.model 
						+ "&imei=" + Constants.PhoneInfo.imei
						+ "&osversion=" + Constants.PhoneInfo.osVersion;

				Intent intent = new Intent(ScanCodeActivity.this, WebViewActivity.class);
				intent.putExtra("web_url", value);
				startActivity(intent);
			}
			// 站外地址
			else {
				// Addresses on other hosts go to an external app through ACTION_VIEW, not the
				// in-app WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(value));
				startActivity(intent);
			}
		}
		else {
			// The web-address branches above do not reset decoding; only text without "http" and
			// empty input do.
			ToastUtils.showContent(context, value);
			scanManager.decodeReset();
		}

	}
}
