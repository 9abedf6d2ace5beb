/*
 * Drives TestScanningActivity through its buttons, camera frames, a dispatched decoder result and
 * album pictures, checking the title, the toggle states, the static decode mode and which page
 * opens. open resets DoubleUtils.lastClickTime to 0 before building a fresh activity, so click
 * timing from an earlier test does not carry over, and close pauses the activity. ScanFrames
 * prepares the preview surface and feeds frames into the scanner, which is read by reflection.
 * Results arrive off the test thread, so ScanFrames.await polls until a started activity or toast
 * shows up.
 */
package com.jalronex.tinsecret.counterfeitScan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.chat.imagePicker.utils.DoubleUtils;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.decode.DecodeEngine;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScanResult2;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.ScanFrames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The anti-fake / trace / QR scan screen the home page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScanningActivityTest {

    /**
     * Kept so that close can pause the same activity after each test.
     */
    private ActivityController<TestScanningActivity> controller;
    private TestScanningActivity activity;

    @Before
    public void open() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        controller = Robolectric.buildActivity(TestScanningActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private boolean checked(int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    private PriberioScanManage scanner() {
        return ReflectionHelpers.getField(activity, "mPriberioScanManage");
    }

    @Test
    public void modeButtonsSwitchTheScanModeAndTitle() {
        // The screen starts in barcode-and-QR mode: decodeMode 2 with the QR toggle checked.
        assertEquals(activity.getString(R.string.string_barcode_and_qrcode), title());
        assertTrue(checked(R.id.tbtn_qr_code));
        assertEquals(2, DecodeConstant.decodeMode);

        // Each mode button checks itself, unchecks the previous one, retitles the screen and sets
        // decodeMode: query gives 0, check code gives 1, and QR gives 2.
        activity.findViewById(R.id.tbtn_query).performClick();
        assertEquals(activity.getString(R.string.string_sdk_query), title());
        assertTrue(checked(R.id.tbtn_query));
        assertFalse(checked(R.id.tbtn_qr_code));
        assertEquals(0, DecodeConstant.decodeMode);

        activity.findViewById(R.id.tbtn_check_code).performClick();
        assertEquals(activity.getString(R.string.string_check_code), title());
        assertTrue(checked(R.id.tbtn_check_code));
        assertFalse(checked(R.id.tbtn_query));
        assertEquals(1, DecodeConstant.decodeMode);

        activity.findViewById(R.id.tbtn_qr_code).performClick();
        assertEquals(activity.getString(R.string.string_barcode_and_qrcode), title());
        assertEquals(2, DecodeConstant.decodeMode);
    }

    @Test
    public void flashHelpAndBackButtons() {
        // The flash button flips its selected state on each click; after two clicks the scanner
        // reports the flashlight off again.
        activity.findViewById(R.id.camera_flash_btn).performClick();
        assertTrue(activity.findViewById(R.id.camera_flash_btn).isSelected());
        activity.findViewById(R.id.camera_flash_btn).performClick();
        assertFalse(activity.findViewById(R.id.camera_flash_btn).isSelected());
        assertFalse(scanner().isOpenFlashlight());

        activity.findViewById(R.id.rl_help_btn).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraQrCodeOpensItsPage() throws Exception {
        // The preview surface must be ready before any frame is delivered.
        ScanFrames.surfaceReady(activity.findViewById(R.id.act_preview));
        // The frame carries a QR code of a web URL; the screen is expected to open
        // PubWebViewActivity with that URL plus rn=1 and navigator=1 in the params extra.
        ScanFrames.deliver(scanner(), ScanFrames.frame(scanner(), "https://shop.example/goods?id=42"));
        assertTrue(ScanFrames.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PubWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/goods?id=42&rn=1&navigator=1", page.getStringExtra("params"));
    }

    @Test
    public void traceQueryShowsTheServersResultPage() throws Exception {
        activity.findViewById(R.id.tbtn_query).performClick();
        ScanFrames.surfaceReady(activity.findViewById(R.id.act_preview));
        // without a licence the frame only ends in an error; nothing opens
        ScanFrames.deliver(scanner(), ScanFrames.frame(scanner(), null));
        // Waiting 500 ms gives a late result time to appear before checking that nothing was
        // started.
        ScanFrames.settle(500);
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        // a decoded query code (the native decoder's output) is checked with the scan server
        StringBuilder text = new StringBuilder("S" + System.nanoTime());
        while (text.length() < 108) {
            text.append('Z');
        }
        text.append("0.0010000200.2.5.40");
        ScanResult2 decoded = new ScanResult2();
        decoded.setText(text.toString());
        decoded.setType(ScanType.tracing);
        // The result is dispatched from a worker thread and joined, so it reaches the activity
        // from outside the test thread.
        Thread worker = new Thread(() -> DecodeEngine.getInstance().dispatchResult(decoded));
        worker.start();
        worker.join();
        assertTrue(ScanFrames.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The scan server's answer opens WebViewActivity with a web_url holding the result path
        // and the code; the assertion message shows the URL.
        assertTrue(page.getStringExtra("web_url"), page.getStringExtra("web_url").contains("/scan/result?code=S"));
    }

    @Test
    public void albumPictureIsDecodedOrRefused() throws Exception {
        // The album button starts an ACTION_PICK intent for any image type.
        activity.findViewById(R.id.tbtn_album_qrcode).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A blank white picture decodes to nothing: a failure toast is expected, and the screen
        // stays open for another try.
        File blank = picture(null);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        assertTrue(ScanFrames.await(() -> activity.getString(R.string.scan_failed_tip).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());

        File qr = picture("https://shop.example/goods?id=7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr)));
        // decoded off the main thread: the screen is still there when the pick returns
        assertFalse(activity.isFinishing());
        // After a successful decode the screen finishes, and the next started activity carries the
        // URL with the same rn and navigator parameters appended.
        assertTrue(ScanFrames.await(activity::isFinishing));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("https://shop.example/goods?id=7&rn=1&navigator=1", page.getStringExtra("params"));
    }

    /** A PNG picture: white, or with a QR code of text. */
    private File picture(String text) throws Exception {
        // The writer is asked for exactly side × side, so each matrix cell maps to one pixel:
        // black where the cell is set, white elsewhere.
        int side = 400;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // A null text leaves m null, so every pixel is white.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, m != null && m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // Written to a temporary PNG file whose file URI is handed back as the picked image.
        File file = File.createTempFile("album", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
