package com.priberio.decode.camera.configuration;

/**
 * 相机配置
 */
public class CameraConfiguration {

    /**
     * 是否使用Camera2，授权返回的相机类型为 "2" 时打开
     */
    public static boolean isUseCamera2 = false;
}
