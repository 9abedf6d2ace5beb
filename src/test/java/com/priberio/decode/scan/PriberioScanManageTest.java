package com.priberio.decode.scan;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.TextureView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.utils.prefs.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The new scan SDK's facade as the scan screens drive it: licence refusal by the scan server,
 * the licence gate on camera frames, and QR decoding of camera frames.
 */
@RunWith(RobolectricTestRunner.class)
public class PriberioScanManageTest {

    private final List<String> events = new ArrayList<>();
    private final OnScanListener listener = new OnScanListener() {
        @Override
        public void onScanPriberio(ScanResult result) {
            events.add("priberio " + result.state + " " + result.result);
        }

        @Override
        public void onScanQr(ScanResult result) {
            events.add("qr " + result.state + " " + result.result);
        }

        @Override
        public void onError(ScanResult result) {
            events.add("error " + result.state + " " + result.result);
        }
    };
    private PriberioScanManage manage;

    private PriberioScanManage open(int mode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextureView view = new TextureView(activity);
        manage = new PriberioScanManage();
        manage.registerScanListener(listener);
        manage.init();
        manage.setScanMode(mode);
        manage.statScan(activity, view);
        ScanFrames.surfaceReady(view);
        // the scanning frame is the whole camera frame
        Camera.Size size = ScanFrames.device(manage).getPreviewSize();
        ScreenInfo whole = new ScreenInfo();
        whole.setPreviewSize(new Point(size.width, size.height));
        whole.setScanningFrameInfo(new Rect(0, 0, size.width, size.height));
        manage.setScreenInfo(whole);
        return manage;
    }

    @After
    public void stop() {
        if (manage != null) {
            manage.stopScan();
        }
    }

    @Test
    public void licenceServerRefusesAndTraceAndCheckFramesEndInKeyNotAuthorised() throws Exception {
        SDKManager.getInstance().getSDKAuthorizaion(RuntimeEnvironment.getApplication());
        // the refusal arrives on the main looper; nothing may be cached from it
        ScanFrames.settle(1500);
        assertFalse(SDKManager.getInstance().isAuthorization());
        assertNull(SharedPrefs.getString(RuntimeEnvironment.getApplication(), "key_authorization_key", null));

        open(0);
        ScanFrames.deliver(manage, ScanFrames.frame(manage, null));
        assertTrue(ScanFrames.await(() -> !events.isEmpty()));
        assertEquals("error 10003 秘钥未授权", events.get(0));

        events.clear();
        manage.setScanMode(1);
        ScanFrames.deliver(manage, ScanFrames.frame(manage, null));
        assertTrue(ScanFrames.await(() -> !events.isEmpty()));
        assertEquals("error 10003 秘钥未授权", events.get(0));
    }

    @Test
    public void qrModeDecodesTheCameraFrameWithoutLicence() throws Exception {
        open(2);
        ScanFrames.deliver(manage, ScanFrames.frame(manage, "https://shop.example/goods?id=42"));
        assertTrue(ScanFrames.await(() -> !events.isEmpty()));
        assertEquals("qr 1 https://shop.example/goods?id=42", events.get(0));

        // one result per reset: a second frame gives nothing until decodeReset
        events.clear();
        ScanFrames.deliver(manage, ScanFrames.frame(manage, "https://shop.example/goods?id=43"));
        ScanFrames.settle(1000);
        assertTrue(events.isEmpty());
        manage.decodeReset();
        ScanFrames.deliver(manage, ScanFrames.frame(manage, "https://shop.example/goods?id=43"));
        assertTrue(ScanFrames.await(() -> !events.isEmpty()));
        assertEquals("qr 1 https://shop.example/goods?id=43", events.get(0));
    }

    @Test
    public void initializeNeedsTheApplicationContext() {
        try {
            SDKManager.getInstance().initialize(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            SDKManager.getInstance().initialize(Robolectric.buildActivity(Activity.class).get());
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
