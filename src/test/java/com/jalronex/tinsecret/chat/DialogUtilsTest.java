/*
 * Tests for the app's alert modal, driven the way a web page would drive it. Each test builds a
 * PubWebViewActivity, finishes the page load by hand, then calls the "presentPopView" and
 * "removePopView" handlers through BridgePage.call with a JSON description of the modal. It then
 * checks the dialog that ShadowDialog reports as the latest one. The `page` field is set before
 * any `call`, because `call` reads it.
 */
package com.jalronex.tinsecret.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jalronex.tinsecret.BridgePage;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.PubWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's alert modal (DialogUtils.showWebViewDialog) as a web page asks for it through the H5
 * container's "presentPopView" handler; the test plays the page's side of the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * The bridge view of the activity under test. Each test assigns it before its first `call`;
     * otherwise `call` would pass a stale or null view.
     */
    private BridgeWebView page;

    @Test
    public void pageModalShowsItsButtonsAndReportsTheTapBackToThePage() throws Exception {
        PubWebViewActivity screen = Robolectric.buildActivity(PubWebViewActivity.class,
                new Intent().putExtra("params", "storeOnline")).setup().get();
        page = screen.findViewById(R.id.bridgeWebView);
        // Robolectric's WebView never finishes a load on its own, so the test fires onPageFinished
        // itself with the last loaded URL. This lets the client's page-finished work run before
        // any handler is called.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        JSONObject modal = new JSONObject().put("deleteBtnHide", false)
                .put("bottomLeftBtn", new JSONObject().put("hide", false).put("type", "text").put("text", "再想想").put("textColor", "#333333"))
                .put("bottomRightBtn", new JSONObject().put("hide", false).put("type", "text").put("text", "去看看")
                        .put("textColor", "#FFFFFF").put("backgroundColor", "#D81E2C"));

        // The assertion expects the call to give back the name of the handler that answered. Each
        // call uses its own callback id.
        assertEquals("presentPopView", call("presentPopView", modal.toString(), "cb_1"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("再想想", ((TextView) dialog.findViewById(R.id.tvLeft)).getText().toString());
        assertEquals("去看看", ((TextView) dialog.findViewById(R.id.tvRight)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivClose).getVisibility());
        dialog.findViewById(R.id.llRight).performClick();
        // Runs the main-looper work posted by the click so the JavaScript is evaluated before the
        // check below.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("onClickBottomRightButton"));

        // Closing through the bridge must dismiss the same dialog instance that was shown.
        assertEquals("removePopView", call("removePopView", "", "cb_2"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void modalShownAgainKeepsTheLoneButtonAtDoubleWidth() throws Exception {
        PubWebViewActivity screen = Robolectric.buildActivity(PubWebViewActivity.class,
                new Intent().putExtra("params", "storeOnline")).setup().get();
        page = screen.findViewById(R.id.bridgeWebView);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String modal = new JSONObject().put("bottomRightBtn", new JSONObject().put("hide", true))
                .put("bottomLeftBtn", new JSONObject().put("hide", false).put("type", "text").put("text", "知道了").put("textColor", "#333333")).toString();

        // The same modal is presented twice, with the right button hidden, so the left one is the
        // only button.
        call("presentPopView", modal, "cb_1");
        call("presentPopView", modal, "cb_2");

        // The width is read while the second dialog is still showing, before removePopView closes
        // it.
        int width = ShadowDialog.getLatestDialog().findViewById(R.id.tvLeft).getLayoutParams().width;
        call("removePopView", "", "cb_3");
        // Expected is exactly twice 110 dp rounded to pixels; at a density of 1.0 that is 2 * 110
        // = 220. If the second show doubled the width again, it would be four times instead.
        assertEquals(2 * (int) (110 * screen.getResources().getDisplayMetrics().density + 0.5f), width);
    }

    private String call(String handler, String data, String id) throws Exception {
        return BridgePage.call(page, handler, data, id);
    }
}
