package com.lorvoLio;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixletra.lib.camera.CameraManager;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.counterfeitScan.HelpActivity;
import com.priberio.decode.scan.ScanFrames;
import com.priberio.sdk.SDKManager;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.network.HttpDataAsynHelper;
import com.priberio.sdk.network.NetWorkManager;
import com.priberio.sdk.pojo.Product;
import com.priberio.sdk.util.PreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native "scan and validate" screen on the old scan SDK: its licence check with the scan
 * server, the mode buttons, and code queries whose answer opens the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScanningActivityTest {

    private ActivityController<TestScanningActivity> controller;
    private TestScanningActivity activity;

    @Before
    public void start() {
        // what the application does at start
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(TestScanningActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void licenceServerRefusesAndTheSdkStaysLocked() throws Exception {
        String key = Constants.brand + "_" + Constants.model + "sdk_check_result";
        assertTrue(ScanFrames.await(() -> !PreUtils.getSettingStringValue(RuntimeEnvironment.getApplication(), key).isEmpty()));
        ScanFrames.settle(300);
        assertTrue(PreUtils.getSettingStringValue(RuntimeEnvironment.getApplication(), key).contains("40003"));
        assertFalse(SDKManager.bool);
        assertEquals(0, PreUtils.getBoolTime(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void scannedCodeIsRefusedForWantOfALicence() throws Exception {
        activity.findViewById(R.id.tbtn_qr_code).performClick();
        SurfaceView preview = activity.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "mCamera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Camera.Size size = CameraManager.getInstance().getCameraPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix m = new QRCodeWriter().encode("https://shop.example/goods?id=9", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (m.get(x, y)) {
                    frame[(y + (size.height - side) / 2) * size.width + x + (size.width - side) / 2] = 0;
                }
            }
        }
        // the camera warms up for a few frames before decoding starts
        for (int i = 0; i < 12 && !" PRIBERIO_KEY_ERROR111".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            ScanFrames.settle(100);
        }
        assertTrue(ScanFrames.await(() -> " PRIBERIO_KEY_ERROR111".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void modeButtonsSetTheDecoderAndTitle() {
        activity.findViewById(R.id.tbtn_qr_code).performClick();
        assertEquals(Constants.DECODE_TYPE_ZBAR, ScanManager.getInstance().getCodeType());
        assertEquals(activity.getString(R.string.string_barcode_and_qrcode),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.tbtn_query).performClick();
        assertEquals(Constants.DECODE_TYPE_SBAR, ScanManager.getInstance().getCodeType());
        assertEquals(Constants.SCAN_CODE_SEARECH_MODE, ScanManager.getInstance().getScanType());
        assertEquals(activity.getString(com.priberio.sdk.R.string.string_sdk_query),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.tbtn_check_code).performClick();
        assertEquals(Constants.SCAN_CODE_DISCERN_MODE, ScanManager.getInstance().getScanType());

        activity.findViewById(R.id.rl_help_btn).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    private void send(String id, boolean modeError) throws InterruptedException {
        Product product = new Product();
        product.id = id;
        product.scanMode = 0;
        Thread worker = new Thread(() -> NetWorkManager.sendProduct(product, modeError));
        worker.start();
        worker.join();
    }

    @Test
    public void codeQueryOpensTheServersResultPageOrReportsTheModeError() throws Exception {
        String id = "OLD" + System.nanoTime();
        send(id, false);
        assertTrue(ScanFrames.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("web_url"), page.getStringExtra("web_url").contains("/scan/result?code=" + id + "&count=1"));

        send(id, true);
        assertTrue(ScanFrames.await(() -> " SCAN_MODE_ERROR111".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void incompatibleModelIsFoundAndTheAnswerKeptForADay() throws Exception {
        LinkedBlockingQueue<String> codes = new LinkedBlockingQueue<>();
        HttpDataAsynHelper.Callback callback = new HttpDataAsynHelper.Callback() {
            @Override
            public void onError(Exception e) {
                codes.add("error");
            }

            @Override
            public void onData(Bundle data) {
            }

            @Override
            public void onCode(String code) {
                codes.add(String.valueOf(code));
            }
        };
        HttpDataAsynHelper.checkMachineModelAsync("generic", "LowCam-1", "0", callback);
        assertEquals("1", codes.poll(10, TimeUnit.SECONDS));
        // the device's answer is kept: another model asked within the day gets the same answer
        HttpDataAsynHelper.checkMachineModelAsync("generic", "Other-2", "0", callback);
        assertEquals("1", codes.poll(10, TimeUnit.SECONDS));
    }
}
