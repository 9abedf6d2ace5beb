/*
 * Runs a payment from a plain host activity and follows the bank's reply. toPay starts
 * CallBackActivity on the host, and the test builds that screen from the captured intent. The
 * screen is then expected to show a cancel toast, report the order as "fail" to the listener
 * passed to the constructor, and finish.
 */
package com.jalronex.tinsecret.cmbPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** CMB Life payment from a paying page: the bank's answer comes back to the page's listener. */
@RunWith(RobolectricTestRunner.class)
public class CallBackActivityTest {

    @Test
    public void cancelledPaymentIsToldAndReportedAsFailedForTheOrder() {
        Activity payingPage = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        // The listener joins the order number and the result with a space, so results shows
        // exactly what was reported.
        new CallBackActivity(payingPage, "P20240501", (order, result) -> results.add(order + " " + result))
                .toPay("{\"orderNo\":\"P20240501\",\"amount\":\"12.00\"}");

        // the bank answers (cancelled, the stand-in's only answer) to the callback screen
        Intent answer = shadowOf(payingPage).getNextStartedActivity();
        assertEquals(CallBackActivity.class.getName(), answer.getComponent().getClassName());
        // The result handling runs while the screen is being set up, so the toast and the report
        // can be checked right after setup().
        CallBackActivity callback = Robolectric.buildActivity(CallBackActivity.class, answer).setup().get();

        assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());
        assertEquals("[P20240501 fail]", results.toString());
        assertTrue(callback.isFinishing());
    }
}
