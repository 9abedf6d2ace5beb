/*
 * Broadcasts push messages shaped like those the push SDK delivers to the app's receiver. It
 * checks both what appears on arrival and what a tap opens. `push` builds the message with the
 * given extras and idles the main looper. `tapLatestNotification` fires the content intent of the
 * newest posted notification. `startedPage` drains started activities until it finds a
 * PubWebViewActivity. UrlUtils.INBACKSTAGE is static, so the @After method sets it back to
 * foreground for the next test.
 */
package com.jalronex.tinsecret.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.base.UrlUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Pushes as the push SDK hands them to the app's receiver: on arrival, and when tapped. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void inForeground() {
        UrlUtils.INBACKSTAGE = false;
    }

    /** A notification push with these extras arrives; it is shown even while the app is in front. */
    private void push(String id, JSONObject extras) throws Exception {
        // notifyInForeground is "true" so a notification is posted while the app is in front. The
        // extras travel as a JSON string under ext.
        JSONObject body = new JSONObject().put("type", "1").put("title", "TinSecret").put("summary", "For you")
                .put("ext", extras.toString()).put("notifyInForeground", "true");
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("id", id).putExtra("body", body.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapLatestNotification() throws Exception {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification in the list is taken as the newest one.
        shown.get(shown.size() - 1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent startedPage() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component are skipped, and null is returned once the queue is
            // empty.
            if (PubWebViewActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void birthdayPushSetsTheBadgeAndShowsTheCardThatOpensTheOffer() throws Exception {
        // A set-up MainActivity is in front when the birthday push arrives.
        Robolectric.buildActivity(MainActivity.class).setup();
        push("b1", new JSONObject().put("category", "4"));

        // The birthday push must broadcast a launcher badge of 1 for this package.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(i.getAction())).findFirst().get();
        assertEquals(app.getPackageName(), badge.getStringExtra("packageName"));
        assertEquals(1, badge.getIntExtra("notificationNum", 0));
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        card.findViewById(R.id.to_see_layout).performClick();
        Intent offer = startedPage();
        assertNotNull(offer);
        // The offer page's params must end with from=birthday, and the tap closes the card.
        assertTrue(offer.getStringExtra("params"), offer.getStringExtra("params").endsWith("from=birthday"));
        assertFalse(card.isShowing());
    }

    @Test
    public void tappedLinkPushOpensItsPageOrIsKeptForTheMainScreenInTheBackground() throws Exception {
        // It is set here as well as in @After so the first half surely runs in the foreground.
        UrlUtils.INBACKSTAGE = false;
        push("l1", new JSONObject().put("category", "3").put("url", "https://h.example/sale.html"));
        tapLatestNotification();
        assertEquals("https://h.example/sale.html", startedPage().getStringExtra("params"));

        UrlUtils.INBACKSTAGE = true;
        push("l2", new JSONObject().put("category", "3").put("url", "https://h.example/late.html"));
        tapLatestNotification();
        // In the background the tap starts no page. The click kind and URL are saved in
        // preferences for the main screen to act on.
        assertEquals(null, startedPage());
        assertEquals("goToWebView", TestAccount.prefs().getString("noticeClick", ""));
        assertEquals("https://h.example/late.html", TestAccount.prefs().getString("webUrl", ""));
    }
}
