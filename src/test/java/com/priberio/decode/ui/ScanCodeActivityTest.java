/*
 * Robolectric tests that drive ScanCodeActivity through its lifecycle with an ActivityController,
 * feed it camera frames through ScanFrames, and read what it starts or toasts from the shadow
 * activity. Every test calls open first, and close pauses and stops whatever open built. Scan
 * outcomes are polled with ScanFrames.await rather than read once, so a result that lands after
 * deliver returns is still seen. The mode buttons write the static DecodeConstant.decodeMode,
 * which the control test reads directly.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.TextureView;
import android.widget.ToggleButton;

import com.jalronex.tinsecret.counterfeitScan.HelpActivity;
import com.jalronex.tinsecret.counterfeitScan.WebViewActivity;
import com.priberio.decode.R;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.ScanFrames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new scan SDK's own scan screen: camera permission, controls, where a scanned QR code leads,
 * and the licence refusal in trace mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    /**
     * Kept as a field so close can pause and stop the screen after each test; it stays null if a
     * test fails before open.
     */
    private ActivityController<ScanCodeActivity> controller;
    private ScanCodeActivity activity;

    /**
     * The permission is granted on the application shadow before setup, because setup runs the
     * create and resume steps, where the screen decides whether to ask; passing false leaves it
     * ungranted so the request path runs.
     */
    private void open(boolean cameraAllowed) {
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Guards the case where open was never reached.
        if (controller != null) {
            controller.pause().stop();
        }
    }

    private PriberioScanManage scanner() {
        // Looked up afresh on each call through the static accessor rather than cached, so it
        // always matches the current activity.
        return ScanCodeActivity.getScanManager(activity);
    }

    /** Shows the camera a frame (a QR code of text, or nothing when text is null). */
    private void show(String text) throws Exception {
        // The preview surface is marked ready before each delivery; frame builds the image from
        // the same scanner that receives it.
        ScanFrames.surfaceReady((TextureView) activity.findViewById(R.id.texture_camera_preview));
        ScanFrames.deliver(scanner(), ScanFrames.frame(scanner(), text));
    }

    private Intent nextPage() throws InterruptedException {
        // Waits until any start has been recorded, then consumes it, so the following call sees
        // only later starts; if await gives up, the assertTrue fails.
        assertTrue(ScanFrames.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Leaving for a page and coming back, as the user does. */
    private void comeBack() {
        // After each page opens, the screen goes back through stop, restart and resume, so the
        // next frame meets a resumed screen.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void withoutCameraPermissionItAsksAndShowsAnErrorWhenRefused() {
        open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Answers the request with the same request code and permission it was made with, but
        // denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog fragment is committed asynchronously, so pending transactions are run before
        // it is looked up by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void controlsSwitchModeTorchHelpAndBack() {
        open(true);
        // The torch indicator starts selected, and each flash-button click flips it.
        assertTrue(activity.findViewById(R.id.toggleButton1).isSelected());
        activity.findViewById(R.id.camera_flash_btn).performClick();
        assertFalse(activity.findViewById(R.id.toggleButton1).isSelected());
        activity.findViewById(R.id.camera_flash_btn).performClick();
        assertTrue(activity.findViewById(R.id.toggleButton1).isSelected());

        activity.findViewById(R.id.tbtn_check_code).performClick();
        assertTrue(((ToggleButton) activity.findViewById(R.id.tbtn_check_code)).isChecked());
        assertEquals(1, DecodeConstant.decodeMode);
        activity.findViewById(R.id.tbtn_qr_code).performClick();
        assertTrue(((ToggleButton) activity.findViewById(R.id.tbtn_qr_code)).isChecked());
        // Choosing QR also unchecks the check-code button, so only one mode button is checked at a
        // time.
        assertFalse(((ToggleButton) activity.findViewById(R.id.tbtn_check_code)).isChecked());
        assertEquals(2, DecodeConstant.decodeMode);
        activity.findViewById(R.id.tbtn_query).performClick();
        assertEquals(0, DecodeConstant.decodeMode);

        activity.findViewById(R.id.rl_help_press).performClick();
        // getNextStartedActivity consumes the help intent, so it does not leak into later checks.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ib_back).performClick();
        // Back finishes the screen rather than starting another one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedQrCodeGoesWhereItsAddressSays() throws Exception {
        open(true);
        // Switches to QR mode (decodeMode 2) before any frame is shown.
        activity.findViewById(R.id.tbtn_qr_code).performClick();

        // the vendor's own pages open inside, with the location and phone details added
        show("https://shop.vendor.example/p?id=1");
        Intent page = nextPage();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The actual URL is the failure message; the location fields must follow the original
        // query directly, joined with "&".
        assertTrue(page.getStringExtra("web_url"), page.getStringExtra("web_url").startsWith("https://shop.vendor.example/p?id=1&lon="));
        assertTrue(page.getStringExtra("web_url").contains("&osversion="));
        comeBack();

        // other sites go to the browser, without the location and phone details
        show("http://other.example/x");
        page = nextPage();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // A foreign address is handed to the system as a VIEW intent with its data unchanged.
        assertEquals("http://other.example/x", page.getDataString());
        comeBack();

        // text with an address inside is shown as text
        show("see http://other.example/y");
        page = nextPage();
        // Text that only contains an address opens the result screen with the whole text under
        // qr_content.
        assertEquals(QrResultActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("see http://other.example/y", page.getStringExtra("qr_content"));
        comeBack();

        // plain text is only shown, and scanning goes on
        show("PLAIN-TEXT-123");
        // Plain text starts nothing and is only toasted, so the test waits for the toast rather
        // than for a page.
        assertTrue(ScanFrames.await(() -> "PLAIN-TEXT-123".equals(ShadowToast.getTextOfLatestToast())));
        // A later scan still opens a page, which shows that plain text did not stop scanning.
        show("http://other.example/z");
        assertEquals("http://other.example/z", nextPage().getDataString());
    }

    @Test
    public void traceModeShowsTheKeyErrorForWantOfALicence() throws Exception {
        open(true);
        // Query mode (decodeMode 0) is the trace mode in which the licence is checked.
        activity.findViewById(R.id.tbtn_query).performClick();
        show(null);
        // An empty frame is enough to reach the key-error toast.
        assertTrue(ScanFrames.await(() -> "授权码key信息错误".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal no page has been started.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
