/*
 * Runs the legacy Camera API's back camera behind a TextureView. Once the surface exists,
 * startCamera opens, configures and starts the preview, then starts two self-rescheduling loops on
 * a main-thread Handler. One loop arms a one-shot preview callback each frame interval; the other
 * requests autofocus each focus interval. releaseCamera stops both loops and the camera; it runs
 * before every open, when the surface is destroyed, and on closeDevice. initDevice must run before
 * a camera opens, otherwise the frame loop arms a null callback.
 */
package com.priberio.decode.camera.camera1;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.priberio.decode.camera.CameraDevice;
import com.priberio.decode.camera.capture.CameraPreviewCallback;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.log.LibLog;

import java.util.List;

/**
 * Camera1 设备：在 TextureView 上预览，NV21 预览帧每隔 PREVIEW_GET_NEXTFRAME_MS 交给一次
 * CameraPreviewCallback，每隔 AUTOFOCUS_INTERVAL_MS 自动聚焦一次。
 */
public class Camera1Device implements CameraDevice {

    private static final String TAG = "Camera1Device";

    private static final int MSG_AUTO_FOCUS = 0;
    private static final int MSG_NEXT_FRAME = 1;

    private Camera camera;
    private Camera.Size previewSize;
    private CameraPreviewCallback previewCallback;
    private TextureView textureView;
    /**
     * 请求的闪光灯状态，相机打开后生效
     */
    private boolean torchRequested = false;

    /**
     * Runs both loops on the main thread. Each message re-posts itself from its handler method, so
     * one of each is pending while a camera is open. A loop stops re-posting once camera is null.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_AUTO_FOCUS:
                    requestAutoFocus();
                    break;
                case MSG_NEXT_FRAME:
                    requestNextFrame();
                    break;
                default:
                    break;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Only records the latest focus result in a shared static flag; the focus loop
            // continues whether focus succeeded or not.
            Constants.CAMERA_AUFO_IS_SUCCESS = success;
        }
    };

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            startCamera(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            releaseCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public void initDevice(OnScanListener onScanListener) {
        previewCallback = new CameraPreviewCallback(this, onScanListener);
    }

    @Override
    public void openDevice(Activity activity, TextureView view) {
        textureView = view;
        view.setSurfaceTextureListener(surfaceTextureListener);
        // A surface that already exists will not fire the available callback again, so the camera
        // is started here directly.
        if (view.isAvailable()) {
            startCamera(view.getSurfaceTexture());
        }
    }

    private void startCamera(SurfaceTexture surface) {
        // Releasing first keeps a repeated start from opening the camera twice and drops loop
        // messages left from an earlier session.
        releaseCamera();
        try {
            camera = Camera.open();
            if (camera == null) {
                LibLog.error(TAG, "no back camera");
                return;
            }
            configure(camera);
            // Rotates only the on-screen preview for a portrait screen; the frame bytes handed to
            // the preview callback are not rotated by this.
            camera.setDisplayOrientation(90);
            camera.setPreviewTexture(surface);
            camera.startPreview();
            // A torch requested while the camera was closed is applied only now, when parameters
            // can be set.
            if (torchRequested) {
                applyTorch(true);
            }
            requestNextFrame();
            requestAutoFocus();
        } catch (Exception e) {
            LibLog.error(TAG, "open camera failed: " + e);
            releaseCamera();
        }
    }

    private void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        if (parameters.isZoomSupported()) {
            List<Integer> ratios = parameters.getZoomRatios();
            int index = 0;
            // Picks the first zoom step whose ratio reaches SBAR_CAMERA_ZOOM, with ratios in
            // hundredths (100 is 1x). If none reaches it, index stays 0, the unzoomed step.
            for (int i = 0; ratios != null && i < ratios.size(); i++) {
                if (ratios.get(i) >= Constants.SBAR_CAMERA_ZOOM) {
                    index = i;
                    break;
                }
            }
            parameters.setZoom(index);
        }
        camera.setParameters(parameters);
        // 以相机实际采用的尺寸为准
        previewSize = camera.getParameters().getPreviewSize();
    }

    /**
     * 取宽度不小于 CAMERA_PREVIEW_PIXELS 的最小尺寸，没有时取最大的尺寸
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size largest = sizes.get(0);
        // Tracks the largest area overall and the smallest area among sizes at least
        // CAMERA_PREVIEW_PIXELS wide. If that threshold were 1280, sizes 1920x1080, 1280x720 and
        // 640x480 would give 1280x720. Equal areas keep the earlier size.
        for (Camera.Size size : sizes) {
            if (size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (size.width >= Constants.CAMERA_PREVIEW_PIXELS
                    && (best == null || size.width * size.height < best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private void requestNextFrame() {
        if (camera == null) {
            return;
        }
        try {
            // A one-shot callback delivers at most one frame per arming, so decoding is paced by
            // SBAR_PREVIEW_GET_NEXTFRAME_MS rather than the camera frame rate. The re-post still
            // happens after an exception.
            camera.setOneShotPreviewCallback(previewCallback);
        } catch (Exception e) {
            LibLog.error(TAG, "preview callback failed: " + e);
        }
        handler.sendEmptyMessageDelayed(MSG_NEXT_FRAME, Constants.SBAR_PREVIEW_GET_NEXTFRAME_MS);
    }

    private void requestAutoFocus() {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            LibLog.error(TAG, "auto focus failed: " + e);
        }
        handler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, Constants.SBAR_AUTOFOCUS_INTERVAL_MS);
    }

    /**
     * Holds the size the camera reported after configure, or null before the first open; releasing
     * does not clear it.
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    @Override
    public void closeDevice() {
        releaseCamera();
        if (textureView != null) {
            // Detaching the listener keeps a later surface event from reopening the camera after
            // close.
            textureView.setSurfaceTextureListener(null);
        }
    }

    private void releaseCamera() {
        // Pending loop messages are removed before the camera goes, so no loop step runs against a
        // released camera. Errors while stopping are only printed, and camera is cleared anyway.
        handler.removeMessages(MSG_AUTO_FOCUS);
        handler.removeMessages(MSG_NEXT_FRAME);
        if (camera != null) {
            try {
                camera.setOneShotPreviewCallback(null);
                camera.cancelAutoFocus();
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    @Override
    public void setOnScanListener(OnScanListener onScanListener) {
        if (previewCallback != null) {
            previewCallback.setScanListener(onScanListener);
        }
    }

    /**
     * 相机未打开时记下请求，打开后再开灯
     *
     * @return 闪光灯是否打开
     */
    @Override
    public boolean switchFlashlight(boolean isOpen) {
        torchRequested = isOpen;
        if (camera == null) {
            // With no open camera it returns the requested state, though no light is on yet.
            return isOpen;
        }
        return applyTorch(isOpen);
    }

    private boolean applyTorch(boolean isOpen) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = isOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // A device lacking the wanted mode returns false and leaves parameters untouched. On
            // success the result equals isOpen, so switching off reports false.
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            return isOpen;
        } catch (Exception e) {
            LibLog.error(TAG, "flashlight failed: " + e);
            return false;
        }
    }
}
