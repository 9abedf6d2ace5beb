/*
 * Holds the SDK's shared configuration and runtime state as static fields. These include mode and
 * decode codes, camera sizes, zoom levels, focus and frame intervals, storage paths, and the
 * device, location and user details that other classes write. Several current-value fields start
 * from their SBAR counterparts.
 */
package com.priberio.sdk.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constants {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, the window that SDKManager.sdkcheck compares against.
	 * The int product fits before it is widened to long.
	 */
	public static final long BOOL_AVAILABLE_TIME = 24 * 60 * 60 * 1000;

	//预览界面的自动聚焦状态
	public static final int CAMERA_AUTO_FOCUS_STATUS = 0;
	public static final int CAMERA_PREVIEW_STATUS = 1; // 预览界面的普通状态


	//屏幕分辨率
	public static int screen_width = 0;
	public static int screen_height = 0;
	//预览设定分辨率
	public static int previewdesWidth = 960;
	public static int previewdesHeight = 960;
	//拍照设定分辨率
	public static int picturedesWidth = 960;
	public static int picturedesHeight = 960;

	public static int cameraPreviewWidth = 1920;
	public static int cameraPreviewHeight = 1280;

	public static int MAX_SIZE = 125;
	public static int MIN_SIZE = 126;

    /**
     * 拍照质量
     */
	public static int PIC_QUALITY = 200;

	public static final int CAMERA_PREVIEW_PIXELS = 1900;
	public static final int SCAN_CODE_SEARECH_MODE = 0;
	public static final int SCAN_CODE_DISCERN_MODE = 1;

	//预览解码处理
	public static final int DECODE_PREVIEW = 0;
	public static final int DECODE_PICTURE = 1;

	//预览解码格式
	public static final int DECODE_TYPE_SBAR = 0;
	public static final int DECODE_TYPE_ZBAR = 1;


	public static int THRESHOLD = 600;

	//具体码内容识别的自动聚焦间隔
	public static long SBAR_AUTOFOCUS_INTERVAL_MS = 3000L;

	//码格式识别的自动聚焦间隔
	public static long ZBAR_AUTOFOCUS_INTERVAL_MS = 3000L;

	//自动聚焦间隔 默认为码内容识别
	public static long AUTOFOCUS_INTERVAL_MS = SBAR_AUTOFOCUS_INTERVAL_MS;


	//Sbar预览获取下一帧图像时间ms
	public static final long SBAR_PREVIEW_GET_NEXTFRAME_MS = 100L;

	//Zbar预览获取下一帧图像时间ms
	public static final long ZBAR_PREVIEW_GET_NEXTFRAME_MS = 500L;
	
	//预览获取下一帧图片的时间
	public static long PREVIEW_GET_NEXTFRAME_MS = SBAR_PREVIEW_GET_NEXTFRAME_MS;

	public static final int TEN_DESIRED_ZOOM = 55;
	
	public static int SBAR_CAMERA_ZOOM = 170;
	public static int ZBAR_CAMERA_ZOOM = 80;
	/**
	 * Copies SBAR_CAMERA_ZOOM's value when the class initializes; later changes to either field do
	 * not update the other.
	 */
	public static int CURRENT_CAMERA_ZOOM = SBAR_CAMERA_ZOOM;
	public static boolean CAMERA_AUFO_IS_SUCCESS = true;

	//SD卡路径
	public static final String SDPATH = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Built from SDPATH, which is read once at class initialization, and ends with a separator so
	 * file names can be appended.
	 */
	public static final String DECODEPATH = SDPATH + File.separator + "Qrcode"
			+ File.separator;
	public static int DECODE_TYPE = Constants.DECODE_TYPE_SBAR;
	public static int SCANCODE_TYPE = Constants.SCAN_CODE_SEARECH_MODE;
	/**
	 * Also one day in milliseconds, but kept as a separate mutable field.
	 */
	public static long DELAY_MACHINE_TIME = 86400000;
	/**
	 * Both coordinates stay at -1 until ScanManager.setLocation stores others.
	 */
	public static double longitude = -1;
	public static double latitude = -1;
	public static String address = "";

	public static String brand = "";
	public static String model = "";
	public static String imei = "";
	public static String ostype = "0";
	public static String buildVersion = "";
	public static String suntehckey = "";
	public static boolean scanUiFinished = false;
	public static String osVersion = "";
	public static String userName = "-1";

	public static String sunkey = "";
	public static String packagename = "";


	/**
	 * SDKManager.initialize sets this to the Application context, and loadPhoneImei and startScan
	 * read it.
	 */
	public static  Context mContext;


	/**
	 * Built at class initialization, while brand and model are still empty, so later assignments
	 * in initialize do not change these keys.
	 */
	public static String CHECK_MACHINE_KEY = brand + "__" + model + "_priberio_checkmachine_key";
	public static String CHECK_MACHINE_TIME_KEY = brand + "__" + model + "_priberio_checkmachine_time_key";


}
