/*
 * Static constants: the external-storage folder where images and videos are saved, and the extra
 * keys read by the video player page.
 */
package com.telrilor.library.commons.constants;

import android.os.Environment;

/**
 * 通用组件使用的常量
 */
public class Constants {

    /**
     * IMAGEPATH is built once when the class loads and is not final, so callers can reassign it at
     * runtime.
     */
    public static class library {
        /**
         * 图片、视频保存到手机的目录（以 / 结尾）
         */
        public static String IMAGEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/tinsecret/";

        /**
         * 播放视频页面的参数 key
         */
        public static final String video_name = "video_name";
        public static final String video_isalive = "video_isalive";
        public static final String video_isFull = "video_isFull";
        public static final String video_isLocal = "video_isLocal";
    }
}
