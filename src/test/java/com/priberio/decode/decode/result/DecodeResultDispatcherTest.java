package com.priberio.decode.decode.result;

import android.app.Activity;
import android.view.TextureView;

import com.jalronex.tinsecret.base.UrlConfig;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.decode.DecodeEngine;
import com.priberio.decode.decode.info.ScanResult2;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.ScanFrames;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What happens to a decoded dot code (the text the native decoder hands the engine): the marking
 * rules of trace and check mode, and the code query to the scan server (plugins/scan), whose
 * answer reaches the scan listener. The native decoder itself is a stand-in that finds nothing, so
 * the decoded text is handed to the engine where the decoder would.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeResultDispatcherTest {

    private final List<String> events = new ArrayList<>();
    private PriberioScanManage manage;
    private static int serial;

    @Before
    public void openScan() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextureView view = new TextureView(activity);
        manage = new PriberioScanManage();
        manage.registerScanListener(new OnScanListener() {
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
        });
        manage.init();
        manage.setScanMode(0);
        manage.statScan(activity, view);
        ScanFrames.surfaceReady(view);
        // a frame in trace mode meets the licence gate first (the licence server refuses)
        ScanFrames.deliver(manage, ScanFrames.frame(manage, null));
        assertTrue(ScanFrames.await(() -> !events.isEmpty()));
        assertEquals("error 10003 秘钥未授权", events.get(0));
        events.clear();
    }

    @After
    public void stop() {
        manage.stopScan();
    }

    /** 108 cipher characters (unique per call) followed by the plain marking string. */
    private static String code(String marking) {
        StringBuilder cipher = new StringBuilder("T" + System.nanoTime() + "x" + (serial++));
        while (cipher.length() < 108) {
            cipher.append('Q');
        }
        return cipher + marking;
    }

    /** Hands a decoded text to the engine on a worker thread, as the decode task does. */
    private void decoded(String text, ScanType type) throws InterruptedException {
        ScanResult2 result = new ScanResult2();
        result.setText(text);
        result.setType(type);
        Thread worker = new Thread(() -> DecodeEngine.getInstance().dispatchResult(result));
        worker.start();
        worker.join();
    }

    private String next() throws InterruptedException {
        assertTrue(ScanFrames.await(() -> !events.isEmpty()));
        return events.remove(0);
    }

    private String resultPage(String text) throws Exception {
        return UrlConfig.SERVER + "/scan/result?code=" + java.net.URLEncoder.encode(text.substring(0, 108), "UTF-8");
    }

    @Test
    public void traceQueryReachesTheServerAndItsResultPageIsReported() throws Exception {
        // antiFakeType 0 (query code), state 0, spacing 0100, quality 00200, vid 2, cid 5, dot size 40
        String text = code("0.0010000200.2.5.40");
        decoded(text, ScanType.tracing);
        assertEquals("priberio 0 " + resultPage(text) + "&count=1", next());

        manage.decodeReset();
        decoded(text, ScanType.tracing);
        assertEquals("priberio 0 " + resultPage(text) + "&count=2", next());
    }

    @Test
    public void traceOfACheckCodeIsReportedAsAModeError() throws Exception {
        String text = code("1.0010000200.2.5.40");
        decoded(text, ScanType.tracing);
        assertEquals("error 10001 " + resultPage(text) + "&count=1", next());
    }

    @Test
    public void checkModeAcceptsGoodPrintsAndReportsCopiesAndQueryCodes() throws Exception {
        // a query-only code scanned in check mode: mode error, no server call
        decoded(code("0.0010000200.2.5.40"), ScanType.authenticIdentification);
        assertEquals("error 10001 ", next());

        // decoded fine, dot spacing 100 within MAX_SIZE 126: checked with the server
        String good = code("1.0010000200.2.5.40");
        decoded(good, ScanType.authenticIdentification);
        assertEquals("priberio 0 " + resultPage(good) + "&count=1", next());

        // dot spacing 130 above MAX_SIZE: a copied code (10007); the copy report's answer is not shown
        decoded(code("1.0013000200.2.5.40"), ScanType.authenticIdentification);
        assertEquals("error 10007 ", next());
        ScanFrames.settle(800);
        assertTrue(events.isEmpty());

        // decode state "1" (fail): quality 200 within PIC_QUALITY 350 counts as read
        String fair = code("1.1010000200.2.5.40");
        decoded(fair, ScanType.authenticIdentification);
        assertEquals("priberio 0 " + resultPage(fair) + "&count=1", next());
    }

    @Test
    public void checkModeDropsUnreadablePrintsSilently() throws Exception {
        // decode state "1" with quality 400 above PIC_QUALITY and normal spacing: decoding resumes
        decoded(code("1.1010000400.2.5.40"), ScanType.authenticIdentification);
        // decode state "2" (too big) and "3" (copy) are dropped too
        decoded(code("1.2010000200.2.5.40"), ScanType.authenticIdentification);
        decoded(code("1.3010000200.2.5.40"), ScanType.authenticIdentification);
        // the special model vid 1 / cid 73 drops a too-big print as well
        decoded(code("1.2010000200.1.73.40"), ScanType.authenticIdentification);
        assertTrue(DecodeEngine.requireDecodeEnable(DecodeEngine.getInstance()));
        ScanFrames.settle(800);
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void specialModelsGoByTheirCid() throws Exception {
        // vid 1 / cid 75 is always sent as normal, even with a failed decode state
        String cid75 = code("1.2010000200.1.75.40");
        decoded(cid75, ScanType.authenticIdentification);
        assertEquals("priberio 0 " + resultPage(cid75) + "&count=1", next());

        // vid 1 / cid 73 with a query-only code: sent, reported as a mode error with the page
        String cid73 = code("0.0010000200.1.73.40");
        decoded(cid73, ScanType.authenticIdentification);
        assertEquals("error 10001 " + resultPage(cid73) + "&count=1", next());
    }
}
