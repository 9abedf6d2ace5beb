package com.priberio.decode.scan;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberio.decode.camera.camera1.Camera1Device;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the scan SDK tests: plays the camera hardware (the surface becoming available,
 * NV21 preview frames) for a PriberioScanManage that the code under test opened.
 */
public final class ScanFrames {

    private ScanFrames() {
    }

    /** Makes the preview surface available, as the system does once the TextureView is shown. */
    public static void surfaceReady(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
    }

    /** The Camera1 device the facade opened (Robolectric's shadow camera underneath). */
    public static Camera1Device device(PriberioScanManage manage) {
        Object controller = ReflectionHelpers.getField(manage, "camera");
        return ReflectionHelpers.getField(controller, "device");
    }

    /** Delivers one preview frame to the callback the device armed. */
    public static void deliver(PriberioScanManage manage, byte[] frame) {
        Camera camera = ReflectionHelpers.getField(device(manage), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** An NV21 frame of the device's preview size: grey, or with a QR code of text in the middle. */
    public static byte[] frame(PriberioScanManage manage, String qrText) throws Exception {
        Camera.Size size = device(manage).getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] data = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(data, (byte) 200);
        if (qrText != null) {
            int side = Math.min(w, h) * 3 / 4;
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, side, side);
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    data[(top + y) * w + left + x] = m.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    /** Runs the main looper for about ms milliseconds (for checks that nothing arrives). */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for up to ten seconds (work runs on pool threads and the server). */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
