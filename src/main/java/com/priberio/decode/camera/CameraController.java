/*
 * Chooses a Camera2 or Camera1 backend in initDevice and forwards the other CameraDevice calls to
 * it. Until initDevice has run, these calls do nothing, and switchFlashlight returns false.
 */
package com.priberio.decode.camera;

import android.app.Activity;
import android.os.Build;
import android.view.TextureView;

import com.priberio.decode.camera.camera1.Camera1Device;
import com.priberio.decode.camera.camera2.Camera2Device;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.log.LibLog;

/**
 * Picks the Camera2 or Camera1 device and forwards calls to it.
 */
public class CameraController implements CameraDevice {

    private static String TAG = "b";

    /**
     * Null until initDevice runs; each initDevice call creates a new backend.
     */
    private CameraDevice device;

    @Override
    public void closeDevice() {
        if (device != null) {
            // Turns the flashlight off first, then releases the device.
            device.switchFlashlight(false);
            device.closeDevice();
        }
    }

    @Override
    public void initDevice(OnScanListener onScanListener) {

        // Camera2 is used only when the API level is 21 (LOLLIPOP) or higher and isUseCamera2 is
        // set. For example, API 19 or a false flag falls back to Camera1.
        if (SystemUtil.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP && CameraConfiguration.isUseCamera2) {
            device = new Camera2Device();
            LibLog.print(TAG, "--------------------Camera2------------------------------------");
        } else {
            device = new Camera1Device();
            LibLog.print(TAG, "--------------------Camera1------------------------------------");
        }
        // The listener is passed to the new backend right away, so setOnScanListener is needed
        // only to replace it later.
        device.initDevice(onScanListener);
    }

    @Override
    public void openDevice(Activity activity, TextureView view) {
        if (device != null) {
            device.openDevice(activity, view);
        }
    }

    @Override
    public void setOnScanListener(OnScanListener onScanListener) {
        if (device != null) {
            device.setOnScanListener(onScanListener);
        }
    }

    @Override
    public boolean switchFlashlight(boolean isOpen) {
        if (device != null) {
            return device.switchFlashlight(isOpen);
        }
        return false;
    }
}
