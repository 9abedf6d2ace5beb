/*
 * Tests ScanningActivity against the ScanManager singleton, whose fire methods hand results to the
 * listeners the screen registers. Each test initialises SDKManager with the Robolectric
 * application before building the screen. After results are fired, the main looper is idled so
 * that UI work they post runs before the assertions. Two tests destroy the screen first and check
 * that late results start nothing and show no dialog; the third checks that results are taken
 * again after an empty QR result and after the copy dialog is accepted.
 */
package com.priberio.sdk.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.jalronex.tinsecret.TestAccount;
import com.lorvoLio.WebViewActivity;
import com.priberio.sdk.R;
import com.priberio.sdk.SDKManager;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.callback.ScanListener;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.network.ThreadManager;
import com.priberio.sdk.util.PreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan SDK's own scanning screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {

    @Test
    public void closedScreenNoLongerTakesCheckResults() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class).setup();
        // The screen is taken all the way to destroy before any result is fired.
        controller.pause().stop().destroy();
        ScanManager.getInstance().fireScanCheckListeners("PLAIN-TEXT-123");
        // Runs anything the fire posted to the main thread, so a late start would be recorded
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow of a destroyed activity still records starts, so null here means the result
        // was ignored.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void scanningTakesResultsAgainAfterAnEmptyAddressAndAfterTheCopyDialog() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        // An empty QR result is fired first and must not leave the screen refusing later results.
        ScanManager.getInstance().fireListeners(ScanListener.QCCODE_SUCCESS, "");
        shadowOf(Looper.getMainLooper()).idle();
        // The copy-code result is expected to open the copy dialog, which ShadowDialog then
        // returns as the latest one.
        ScanManager.getInstance().fireListeners(ScanListener.SCAN_RESULT_CODECOPY, "");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog copy = ShadowDialog.getLatestDialog();
        assertNotNull("copy dialog not shown", copy);
        // Accepting the dialog should let the screen take results again.
        copy.findViewById(R.id.code_copy_dialog_accpet_btn).performClick();
        ScanManager.getInstance().fireListeners(ScanListener.QCCODE_SUCCESS, "http://vendor.example/p");
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the scan after the dialog was dropped", page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The vendor address reaches WebViewActivity unchanged under web_url.
        assertEquals("http://vendor.example/p", page.getStringExtra("web_url"));
    }

    @Test
    public void incompatibleModelAnswerAfterTheScreenClosedShowsNoDialog() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        // Seeds the machine-check preferences with the current time and a cached answer carrying
        // code 40001, the answer that would lead to the incompatible-model dialog.
        PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, System.currentTimeMillis());
        PreUtils.setSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY, "{\"code\":\"40001\"}");
        // the SDK's threads are busy, so the check answers only after the user has left
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getInstance().getThreadPool();
        CountDownLatch busy = new CountDownLatch(1);
        // One blocking task per core thread, all held on the same latch until countDown after the
        // screen is destroyed.
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.submit(() -> {
                busy.await();
                return null;
            });
        }
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class).setup();
        controller.pause().stop().destroy();
        // The pool is released only after destroy, so the check's answer is handled with the
        // screen already gone.
        busy.countDown();
        // Waits until no thread is active and nothing is queued, i.e. the check has run to the
        // end.
        TestAccount.waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs whatever the check posted to the main thread before looking for a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
