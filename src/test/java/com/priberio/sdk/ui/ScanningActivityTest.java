package com.priberio.sdk.ui;

import android.os.Looper;

import com.priberio.sdk.SDKManager;
import com.priberio.sdk.ScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        controller.pause().stop().destroy();
        ScanManager.getInstance().fireScanCheckListeners("PLAIN-TEXT-123");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
