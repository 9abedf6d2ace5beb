/*
 * Process-wide settings shared through public static fields: storage paths built from external
 * storage, camera and decode tuning values, mode codes, and nested holders for device, app,
 * location, network and scan state. Most fields are not final, so any code can change them and
 * every reader then sees the new value. Values derived during class initialization, such as the
 * machine keys and the ignore arrays, do not follow later changes to the fields they were built
 * from.
 */
package com.priberio.decode.configuration;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, one day, the same value as DELAY_MACHINE_TIME.
     */
    public static final long BOOL_AVAILABLE_TIME = 86400000;

    /**
     * SD卡根目录
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * This uses "PribeRio" while SUNTEACH_SDK_PATH uses "priberio". On case-sensitive storage these
     * are two different directories.
     */
    public static final String DECODEPATH = SDPATH + File.separator + "PribeRio" + File.separator;
    /**
     * SDK文件目录
     */
    public static final String SUNTEACH_SDK_PATH = Environment.getExternalStorageDirectory() + "/priberio/sdk";
    /**
     * These three paths end in a slash, so a file name can be appended directly.
     */
    public static final String ICON_PATH = SUNTEACH_SDK_PATH + "/icons/";
    public static final String IMAGE_PATH = SUNTEACH_SDK_PATH + "/images/";
    public static final String LOG_PATH = SUNTEACH_SDK_PATH + "/log/";

    public static final String scan_result_url = "web/index.html";

    /**
     * Two scan mode codes, 0 and 1.
     */
    public final static int SCAN_CODE_SEARECH_MODE = 0;
    public final static int SCAN_CODE_DISCERN_MODE = 1;

    public static int cameraPreviewWidth = 1920;
    public static int cameraPreviewHeight = 1280;

    public static int previewdesZbarWidth = 720;
    public static int previewdesZbarHeight = 720;

    public static int previewdesWidth = 720;
    public static int previewdesHeight = 720;
    public static int picturedesWidth = 960;
    public static int picturedesHeight = 960;

    public static Context mContext;

    /**
     * Mutable, and it starts at DECODE_TYPE_SBAR; compare it against the two final codes below.
     */
    public static int DECODE_TYPE = 0;
    public static final int DECODE_TYPE_SBAR = 0;
    public static final int DECODE_TYPE_ZBAR = 1;

    public static int SCANCODE_TYPE = 0;
    public static String suntehckey = "";
    public static int screen_width;
    public static int screen_height;

    public static boolean scanUiFinished = false;

    public static long DELAY_MACHINE_TIME = 86400000;// 24h
    /**
     * Both keys are built once, when Constants is first initialized, from whatever PhoneInfo.brand
     * and model hold at that moment; later changes to those fields do not alter the keys.
     */
    public static String CHECK_MACHINE_KEY = PhoneInfo.brand + "__" + PhoneInfo.model + "_priberio_checkmachine_key";
    public static String CHECK_MACHINE_TIME_KEY = PhoneInfo.brand + "__" + PhoneInfo.model + "_priberio_checkmachine_time_key";
    public static List<Integer> zooms = new ArrayList<>();
    public static int camera_zoom_level = -1;
    public static boolean isThirdLogin = false;

    public static String SDKVERSION = "3.0.0";


    /**
     * 扫码的相机参数（sbar）
     */
    public static int SBAR_CAMERA_ZOOM = 170;
    /**
     * SBAR and ZBAR each get a zoom, a next-frame interval and an autofocus interval. The frame
     * interval is final at 200 ms for both, while the autofocus intervals, 2000 ms and 3000 ms,
     * can be changed.
     */
    public static final long SBAR_PREVIEW_GET_NEXTFRAME_MS = 200;
    public static long SBAR_AUTOFOCUS_INTERVAL_MS = 2000;

    /**
     * 扫码的相机参数（zbar）
     */
    public static int ZBAR_CAMERA_ZOOM = 200;
    public static final long ZBAR_PREVIEW_GET_NEXTFRAME_MS = 200;
    public static long ZBAR_AUTOFOCUS_INTERVAL_MS = 3000;

    /**
     * 相机预览分辨率
     */
    public static final int CAMERA_PREVIEW_PIXELS = 1900;
    public static final int TEN_DESIRED_ZOOM = 55;
    /**
     * 当前镜头的倍数
     */
    public static int CURRENT_CAMERA_ZOOM = 170;
    /**
     * 自动聚焦的间隔
     */
    public static long AUTOFOCUS_INTERVAL_MS = 2000;
    /**
     * 相机获取下一帧的时间间隔
     */
    public static long PREVIEW_GET_NEXTFRAME_MS = 200;

    public static boolean CAMERA_AUFO_IS_SUCCESS = true;
    /**
     * 最大图片的大小
     */
    public static int CAMERA1_MAXSIZE = 126;
    /**
     * 最小图片的大小
     */
    public static int CAMERA1_MINSIZE = 125;
    /**
     * 压缩图片的质量
     */
    public static int CAMERA1_PIC_QUALITY = 200;

    //相机2的图片
    public static int CAMERA2_MAXSIZE = 126;
    /**
     * These defaults equal the CAMERA1 values (126, 125 and 200) but are separate fields, so
     * changing one set leaves the other as it was.
     */
    public static int CAMERA2_MINSIZE = 125;
    public static int CAMERA2_PIC_QUALITY = 200;



    /**
     * 解码的控制
     */
    public static final int DECODE_PREVIEW = 0;
    /**
     * DECODE_PREVIEW and CAMERA_AUTO_FOCUS_STATUS are both 0, DECODE_PICTURE and
     * CAMERA_PREVIEW_STATUS are both 1, and DECODE_ROUND is also 0, so an int alone does not show
     * which group it came from.
     */
    public static final int DECODE_PICTURE = 1;
    public static final int CAMERA_AUTO_FOCUS_STATUS = 0;
    public static final int CAMERA_PREVIEW_STATUS = 1;
    public static final int DECODE_ROUND = 0;

    /**
     * Fixed key names for stored authorization values.
     */
    public static class Sp {
        public static final String KEY_AUTHORIZATION_KEY     = "key_authorization_key";
        public static final String KEY_AUTHORIZATION_TIME    = "key_authorization_time";
    }

    public static class PhoneInfo {
        public static String imei = "";
        public static String brand = "";
        public static String model = "";
        public static String osVersion = "";
        public static String ostype = "0";//0为AOS,1为IOS
    }

    public static class AppInfo {
        public static String packagename = "";
        public static String sunkey = "";
        public static String userName = "";

        /**
         * lang has no initializer, so it is null until something assigns it.
         */
        public static String lang;  //语言：en,zh
    }

    public static class LocationInfo {
        public static double longitude = -1;
        public static double latitude = -1;
        public static String address = "";
    }

    public static class NetInfo {
        public static boolean isHaveNet = true;
    }

    /**
     * MAX_SIZE and MIN_SIZE start with the same values as the CAMERA1 and CAMERA2 size fields, but
     * each is independent.
     */
    public static class ScanInfo {
        public static int MAX_SIZE = 126;
        public static int MIN_SIZE = 125;
        public static int MAX_DOT_SIZE = 65;
        public static int PIC_QUALITY = 350;
    }

    public static class DecodeImageInfo {
        public static boolean isSave = false;
    }


    public static class Test {
        public static boolean isTest = false;
        public static boolean isWriteTextInfo = false;
    }

    public static class DecodeConstant {
        /**
         * 查询防伪
         */
        public static final int DECODE_MODE_ANTI_COUNTERFEITING = 1;
        /**
         * 查询追源
         */
        public static final int DECODE_MODE_TRAC_SOURCE = 0;
        /**
         * 扫描二维码
         */
        public static final int DECODE_MODE_QR = 2;

        /**
         * The three mode codes are 0, 1 and 2; decodeMode can be changed and starts at
         * DECODE_MODE_TRAC_SOURCE.
         */
        public static int decodeMode = DECODE_MODE_TRAC_SOURCE;
    }

    public static String buildVersion = "";

    public static boolean IS_SHOW_LOCAL_RESULT_VIEW   = true;
    public static boolean IS_SHOW_CODE_VALUE_VIEW     = false;
    public static boolean IS_SAVE_DECODE_IAMGE        = false;
    public static boolean IS_SAVE_RIGINALO_IAMGE        = false;
    public static boolean PRIBERIO_SCAN_RESULT_VIEW_SHOW = false;

    public static boolean PRIBERIO_CHECK_NOTIFICATIONS_VIEW_SHOW = false;

    /**
     * A raw Class that stays null until assigned.
     */
    public static Class scan_reslut_class = null;

    /**
     * The vid and cid values come in pairs stored as strings: IGNORE, ZLTY, LZYM and LZYM_1.
     */
    public static String IGNORE_VID = "1";
    public  static String IGNORE_CID = "73";

    public static String  ZLTY_IGNORE_VID = "3";
    public  static String ZLTY_IGNORE_CID = "107";

    public static String  LZYM_IGORE_VID = "2";
    public  static String LZYM_IGORE_CID = "3";

    public static String  LZYM_IGORE_VID_1 = "1";
    public  static String LZYM_IGORE_CID_1 = "57";

    /**
     * Both arrays copy the values at class initialization in the same order, so index 0 holds the
     * IGNORE pair and index 1 the ZLTY pair. Reassigning IGNORE_VID and the other fields later
     * does not change the array contents.
     */
    public static String[] IGNORE_VIDS = {
            Constants.IGNORE_VID,
            Constants.ZLTY_IGNORE_VID
    };

    public static String[] IGNORE_CIDS = {
            Constants.IGNORE_CID,
            Constants.ZLTY_IGNORE_CID
    };

    /**
     * 是否在扫码
     */
    public static boolean isScan = false;

    public static int iso_value = 0;
}
