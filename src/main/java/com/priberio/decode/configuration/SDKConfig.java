package com.priberio.decode.configuration;

import android.hardware.Camera;
import android.os.Environment;
import android.util.Size;

import com.priberio.decode.log.LogSwitch;

import java.io.File;

/**
 * 存放SDK需要的常量
 */

public class SDKConfig {
    public static final boolean SCREEN_ORIENTATION_PORTRAIT = true;// 判断是否竖向

    public static String SUNTECHKEY;

    /**
     * Stays null until some code assigns it.
     */
    public static Size equidistantlyMaxSize;//全画幅

    public static final boolean IS_TEST = false;
    public static final boolean isWtSdLog = false;

    /**
     * Copied once when SDKConfig is initialized, so later changes in LogSwitch are not seen here.
     */
    public static boolean isShowLog = LogSwitch.isLogEnabled();
    public static Camera.Size camera1Size;//相机的尺寸

    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * This sits under the same root as Constants.DECODEPATH but points to a different folder
     * ("Camera2" instead of "PribeRio").
     */
    public static final String DECODEPATH = SDPATH + File.separator + "Camera2" + File.separator;
    public final static String curVersion = "1.1.10";// 版本

    public static boolean checkversionflag = true;// 版本检测更新


    public static long OPEN_CAMERA_TIME = 0;//打开相机的时间

    //是否连接网络
    public static boolean isNetConnected = true;

    /**
     * 设备等级，-1为默认
     */
    public static int deviceLevel=-1;
}
