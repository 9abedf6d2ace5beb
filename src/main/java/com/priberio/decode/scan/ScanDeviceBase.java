/*
 * Forwards CameraDevice calls to a CameraController that initDevice creates on its first call and
 * reuses after that. Before initDevice runs, closeDevice, openDevice and setOnScanListener do
 * nothing, and switchFlashlight returns false. usingFlashlight holds the last switchFlashlight
 * result, which isOpenFlashlight reports.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.camera.CameraController;
import com.priberio.decode.camera.CameraDevice;
import com.priberio.decode.scan.listener.OnScanListener;

public abstract class ScanDeviceBase implements CameraDevice {

    private boolean usingFlashlight = false;
    private CameraDevice camera;

    @Override
    public void closeDevice() {
        if(camera !=null){
            camera.closeDevice();
        }
    }

    @Override
    public void initDevice(OnScanListener listener) {
        if(camera ==null){
            camera = new CameraController();
        }
        camera.initDevice(listener);
    }

    /**
     * @return 是否打开了闪光灯
     */
    public boolean isOpenFlashlight() {
        return usingFlashlight;
    }

    @Override
    public void openDevice(Activity activity, TextureView view) {
        if(camera !=null){
            camera.openDevice(activity, view);
        }
    }

    @Override
    public void setOnScanListener(OnScanListener listener) {
        if(camera !=null){
            camera.setOnScanListener(listener);
        }
    }

    public abstract int setScanMode(int mode) ;

    @Override
    public boolean switchFlashlight(boolean open) {
        if(camera !=null){
            boolean result = camera.switchFlashlight(open);
            // Stores what the camera reports, not the state that was asked for, so a request to
            // turn on that returns false leaves the flag false.
            this.usingFlashlight = result;
            return result;
        }
        this.usingFlashlight = false;
        return false;
    }
}
