/*
 * Exercises the Flutter shell's scan plugin through DartSide. initScanPage starts a licence check,
 * and scanPageOpen starts ScannerActivity in the asked mode. A decoded frame is fed through
 * ScanFrames into the scanner's PriberioScanManage, and the scanned text comes back to Dart on the
 * scan channel. ScanWebViewActivity is checked separately: it loads a scanned address and keeps
 * its links inside the page.
 */
package com.jalronex.flutter_priberio_scan;

import static com.jalderia.tstmall.DartSide.SCAN;
import static com.jalderia.tstmall.DartSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalderia.tstmall.DartSide;
import com.jalderia.tstmall.DartSideExample;
import com.jalronex.flutter_priberio_scan.scan.ScanWebViewActivity;
import com.jalronex.flutter_priberio_scan.scan.ScannerActivity;
import com.jalronex.flutter_priberio_scan.utils.DoubleUtil;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.ScanFrames;
import com.priberio.lib.utils.prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import io.flutter.plugin.common.MethodCall;

/** The Flutter shell's scan channel, the scanner screen it opens and the result page. */
@RunWith(DartSideExample.Shell.class)
public class PriberioScanPluginTest {

    @Test
    public void initAsksTheLicenceServerAndOpenStartsTheScannerInTheAskedMode() throws Exception {
        DartSide dart = new DartSide();
        // initScanPage returns null at once; the licence answer comes later, so the SDK state is
        // read only after waiting.
        assertNull(dart.call(SCAN, "initScanPage", null));
        // the licence server refuses: the SDK stays unauthorised and caches nothing
        ScanFrames.settle(1500);
        assertFalse(SDKManager.getInstance().isAuthorization());
        assertNull(SharedPrefs.getString(RuntimeEnvironment.getApplication(), "key_authorization_key", null));

        // The mode string reaches the scanner unchanged as the "type" extra, and the start carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertNull(dart.call(SCAN, "scanPageOpen", map("type", "2")));
        Intent opened = DartSide.started(ScannerActivity.class);
        assertEquals("2", opened.getStringExtra("type"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void checkCodeScanSendsTheCodeToDartAndCloses() throws Exception {
        // lastClickTime is static, so a time left from an earlier test in the same JVM could
        // otherwise affect this one; it is reset to 0 first.
        ReflectionHelpers.setStaticField(DoubleUtil.class, "lastClickTime", 0L);
        DartSide dart = new DartSide();
        dart.call(SCAN, "scanPageOpen", map("type", "1"));
        // The scanner is built from the intent the plugin started, so it sees type "1", which
        // gives the check-code title.
        ActivityController<ScannerActivity> controller =
                Robolectric.buildActivity(ScannerActivity.class, DartSide.started(ScannerActivity.class)).setup();
        ScannerActivity scanner = controller.get();
        assertEquals(scanner.getString(R.string.string_check_code), ((TextView) scanner.findViewById(R.id.tv_title)).getText().toString());

        // The manager is a private field, so reflection fetches it to feed a frame directly.
        PriberioScanManage manage = ReflectionHelpers.getField(scanner, "mPriberioScanManage");
        // The preview surface is reported ready before any frame is delivered.
        ScanFrames.surfaceReady(scanner.findViewById(R.id.act_preview));
        ScanFrames.deliver(manage, ScanFrames.frame(manage, "https://shop.example/check?id=9"));
        // Decoding and sending do not finish on the test thread, so await polls until the scan
        // channel has recorded a call.
        assertTrue(ScanFrames.await(() -> !dart.sent(SCAN).isEmpty()));
        List<MethodCall> sent = dart.sent(SCAN);
        assertEquals("scanAntiCounterfeitResult", sent.get(0).method);
        assertEquals("https://shop.example/check?id=9", sent.get(0).argument("result"));
        // Once the code is sent the scanner finishes itself; pause then moves it on through the
        // lifecycle.
        assertTrue(scanner.isFinishing());
        controller.pause();
    }

    @Test
    public void resultPageLoadsOnlyWebPages() {
        ScanWebViewActivity page = Robolectric.buildActivity(ScanWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanWebViewActivity.class)
                        .putExtra("web_url", "shop.example/scan/result?code=7")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://shop.example/scan/result?code=7", shadowOf(web).getLastLoadedUrl());
        // links stay in the page: the WebView follows web links itself, others are dropped
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/goods/7"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://pay#Intent;end"));

        // The back button closes the page.
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void resultPageWithoutSchemeLoadsWhenItsQueryNamesAWebPage() {
        ScanWebViewActivity page = Robolectric.buildActivity(ScanWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanWebViewActivity.class)
                        .putExtra("web_url", "shop.example/scan/result?back=https://shop.example/")).setup().get();
        assertEquals("http://shop.example/scan/result?back=https://shop.example/",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
