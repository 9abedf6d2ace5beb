/*
 * Receives Camera1 preview frames and copies the current preview size and the frame bytes into a
 * single reused PreviewFrame. It then hands that frame to the shared DecodeEngine together with
 * the scan listener.
 */
package com.priberio.decode.camera.capture;

import android.hardware.Camera;

import com.ixletra.lib.DecodeManager;
import com.priberio.decode.camera.camera1.Camera1Device;
import com.priberio.decode.camera.capture.frame.DecodeSource;
import com.priberio.decode.camera.capture.frame.PreviewFrame;
import com.priberio.decode.decode.DecodeEngine;
import com.priberio.decode.scan.listener.OnScanListener;

/**
 * 预览回调
 */
public class CameraPreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = "a";

    private DecodeManager decodeManager;

    private DecodeSource decodeSource;

    private OnScanListener listener;

    private Camera1Device cameraDevice;

    private PreviewFrame previewFrame;

    public CameraPreviewCallback(Camera1Device cameraDevice, OnScanListener listener){
        this.cameraDevice = cameraDevice;
        this.listener = listener;
        setupDecoder();
    }

    private void setupDecoder() {
        decodeManager = new DecodeManager();
        decodeSource = new DecodeSource();
        // The PreviewFrame is linked to the DecodeSource once. Every later frame overwrites its
        // fields instead of allocating new objects.
        previewFrame = new PreviewFrame();
        decodeSource.setFrame(previewFrame);
    }

    /**
     * 添加/开启解码线程
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Without a device the preview size cannot be read, so the frame is dropped.
        if (cameraDevice == null) {
            return;
        }

        // The size is read again for each frame, so it follows any change in the device's preview
        // size.
        Camera.Size size = cameraDevice.getPreviewSize();
        previewFrame.setHeight(size.height);
        previewFrame.setWidth(size.width);
        previewFrame.setData(data);

        // The first argument is true here and false for Camera2 frames in ImageCaptureListener.
        DecodeEngine.getInstance().startDecode(true, decodeSource, listener);
    }

    public void setScanListener(OnScanListener listener) {
        this.listener = listener;
    }
}
