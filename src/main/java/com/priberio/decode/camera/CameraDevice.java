package com.priberio.decode.camera;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.scan.listener.OnScanListener;

/**
 * A camera that previews into a TextureView and hands its frames to the decoder.
 */
public interface CameraDevice {

    void closeDevice();

    void initDevice(OnScanListener onScanListener);

    void openDevice(Activity activity, TextureView view);

    void setOnScanListener(OnScanListener onScanListener);

    /**
     * @return 闪光灯是否打开
     */
    boolean switchFlashlight(boolean isOpen);
}
