/*
 * Checks where ScanJumpWebViewUtil.jumpWebView sends scanned text. Links open PubWebViewActivity
 * with a reworked link in the params extra, shop links become a product link, and refused input
 * starts nothing.
 */
package com.jalronex.tinsecret.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.PubWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Where a scanned QR link opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanJumpWebViewUtilTest {

    /** The scanner screen that hands the scanned text on. */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the params extra of the started PubWebViewActivity, or null when nothing started.
     * Each call takes the queued intent, so results do not leak between checks.
     */
    private String opened(String scanned) {
        ScanJumpWebViewUtil.jumpWebView(app, scanned);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(PubWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("params");
    }

    @Test
    public void plainLinksOpenWithRnAndNavigatorAdded() {
        assertEquals("http://h.example/p?rn=1&navigator=1", opened("http://h.example/p"));
        assertEquals("http://h.example/p?a=1&rn=1&navigator=1", opened("http://h.example/p?a=1"));
        // An existing navigator value is kept, and only rn is appended.
        assertEquals("http://h.example/p?navigator=0&rn=1", opened("http://h.example/p?navigator=0"));
        assertNull(opened("not a link"));
    }

    @Test
    public void shopLinksOpenTheProductAndOnlyOurPlatformIsAccepted() {
        assertEquals(UrlUtils.skuDetail + "&productId=300101", opened("https://wx.shop.example/item?productId=300101"));
        // A shop link without productId opens nothing.
        assertNull(opened("https://wx.shop.example/item"));
        // With this platform value only rn is added; the other value below opens nothing and shows
        // scan_qrcode_error_tips.
        assertEquals("http://h.example/p?platform=tingmimi&rn=1", opened("http://h.example/p?platform=tingmimi"));

        assertNull(opened("http://h.example/p?platform=tinglife"));
        assertEquals(app.getString(R.string.scan_qrcode_error_tips), ShadowToast.getTextOfLatestToast());
    }
}
