/*
 * Drives the back camera through camera2. When the TextureView surface exists, openCamera picks
 * the first back-facing lens and a YUV output size, starts a background HandlerThread, creates a
 * two-image ImageReader feeding captureListener, and opens the device. onOpened then builds one
 * repeating request aimed at both the texture and the reader, with continuous autofocus and the
 * stored torch mode. Camera callbacks and reader frames run on that background thread.
 * releaseCamera closes session, device, surface, reader and thread before every open, on surface
 * destruction and on closeDevice. initDevice must run first, or the reader gets no listener.
 */
package com.priberio.decode.camera.camera2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.priberio.decode.camera.CameraDevice;
import com.priberio.decode.camera.capture.ImageCaptureListener;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.log.LibLog;

import java.util.Arrays;

/**
 * Camera2 设备：后置摄像头同时输出到 TextureView 预览和 YUV_420_888 的 ImageReader，
 * ImageReader 的每一帧交给 ImageCaptureListener 解码。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Device implements CameraDevice {

    private static final String TAG = "Camera2Device";

    private ImageCaptureListener captureListener;
    private TextureView textureView;
    private CameraManager cameraManager;
    private android.hardware.camera2.CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    private ImageReader imageReader;
    private Surface previewSurface;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private Size previewSize;
    /**
     * 请求的闪光灯状态，会话建立后生效
     */
    private boolean torchRequested = false;

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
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

    private final android.hardware.camera2.CameraDevice.StateCallback stateCallback =
            new android.hardware.camera2.CameraDevice.StateCallback() {
        @Override
        public void onOpened(android.hardware.camera2.CameraDevice camera) {
            Handler handler = backgroundHandler;
            // A device opened after releaseCamera dropped or replaced the background thread
            // arrives on a looper that no longer matches. It is closed rather than stored, so a
            // stale open cannot revive a released session.
            if (handler == null || Looper.myLooper() != handler.getLooper()) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            createSession();
        }

        @Override
        public void onDisconnected(android.hardware.camera2.CameraDevice camera) {
            // Disconnect and error close the device and clear the field, but leave session, reader
            // and thread for the next releaseCamera.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(android.hardware.camera2.CameraDevice camera, int error) {
            LibLog.error(TAG, "camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    @Override
    public void initDevice(OnScanListener onScanListener) {
        captureListener = new ImageCaptureListener(onScanListener);
    }

    @Override
    public void openDevice(Activity activity, TextureView view) {
        textureView = view;
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        view.setSurfaceTextureListener(surfaceTextureListener);
        if (view.isAvailable()) {
            openCamera();
        }
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Starting from a full release keeps a repeated open from leaking the earlier device,
        // reader and thread.
        releaseCamera();
        if (cameraManager == null) {
            return;
        }
        try {
            String cameraId = null;
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Stops at the first back-facing lens; sizes come from its YUV_420_888 outputs,
                // matching the reader format.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    previewSize = chooseSize(map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null);
                    break;
                }
            }
            if (cameraId == null) {
                LibLog.error(TAG, "no back camera");
                return;
            }
            backgroundThread = new HandlerThread("Camera2Device");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());

            // With two as the image limit, once two images are held without being closed, no more
            // can be acquired from the reader.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                    ImageFormat.YUV_420_888, 2);
            // The listener is invoked on the background thread, not on the UI thread.
            imageReader.setOnImageAvailableListener(captureListener, backgroundHandler);

            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            LibLog.error(TAG, "open camera failed: " + e);
            releaseCamera();
        }
    }

    /**
     * 取宽度不小于 CAMERA_PREVIEW_PIXELS 的最小尺寸，没有时取最大的尺寸
     */
    private Size chooseSize(Size[] sizes) {
        if (sizes == null || sizes.length == 0) {
            // Without reported sizes it falls back to cameraPreviewWidth by cameraPreviewHeight,
            // so the result is never null and openCamera can size the reader directly.
            return new Size(Constants.cameraPreviewWidth, Constants.cameraPreviewHeight);
        }
        Size best = null;
        Size largest = sizes[0];
        // Same rule as the doc comment: equal areas keep the earlier size. If every size is
        // narrower than CAMERA_PREVIEW_PIXELS, best stays null and the largest area wins.
        for (Size size : sizes) {
            if (size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            if (size.getWidth() >= Constants.CAMERA_PREVIEW_PIXELS
                    && (best == null || size.getWidth() * size.getHeight() < best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private void createSession() {
        // Returns quietly if the device was cleared or the texture is gone; nothing here retries
        // later.
        if (cameraDevice == null || textureView == null || !textureView.isAvailable()) {
            return;
        }
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Sizing the texture buffer to the chosen size makes the preview stream match the
            // reader stream.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(texture);
            Surface readerSurface = imageReader.getSurface();

            requestBuilder = cameraDevice.createCaptureRequest(android.hardware.camera2.CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(readerSurface);
            // Continuous picture autofocus takes the place of a timed focus loop. Both targets
            // receive every frame of the repeating request.
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, readerSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device may have been closed before this callback arrives; in
                            // that case the session is not stored.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            updateRequest();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            LibLog.error(TAG, "capture session failed");
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            LibLog.error(TAG, "create session failed: " + e);
        }
    }

    private boolean updateRequest() {
        if (captureSession == null || requestBuilder == null) {
            return false;
        }
        try {
            // Sets the current torch flag and restarts the repeating request each time, so a flash
            // change takes effect in the next repeat; no capture callback is attached.
            requestBuilder.set(CaptureRequest.FLASH_MODE, torchRequested
                    ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            return true;
        } catch (CameraAccessException | IllegalStateException e) {
            LibLog.error(TAG, "repeating request failed: " + e);
            return false;
        }
    }

    @Override
    public void closeDevice() {
        releaseCamera();
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
    }

    private void releaseCamera() {
        // Teardown order is session, device, preview surface, reader, then thread. quitSafely lets
        // messages already due finish before the looper stops.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        // Dropping the builder makes updateRequest return false until a new session builds one.
        requestBuilder = null;
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    @Override
    public void setOnScanListener(OnScanListener onScanListener) {
        if (captureListener != null) {
            captureListener.setScanListener(onScanListener);
        }
    }

    /**
     * 会话未建立时记下请求，建立后再开灯
     *
     * @return 闪光灯是否打开
     */
    @Override
    public boolean switchFlashlight(boolean isOpen) {
        torchRequested = isOpen;
        // Before a session exists the request is only stored, and onConfigured applies it via
        // updateRequest. Afterwards the result is true only when turning on succeeded, so
        // switching off reports false.
        if (captureSession == null) {
            return isOpen;
        }
        return updateRequest() && isOpen;
    }
}
