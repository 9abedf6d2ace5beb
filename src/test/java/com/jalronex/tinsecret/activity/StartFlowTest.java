/*
 * Drives the app's start screens under Robolectric. The splash shows a policy dialog and starts
 * GuideActivity only after its agree row is clicked, and the guide's skip control then starts
 * MainActivity. Other tests check the guide images the splash saves on disk, that a slow download
 * server does not stall the splash's setup, and MainActivity's me tab and stored device id. Tests
 * that change static fields of StartActivity (finishTag, DownloadURL) reset or restore them, and
 * waits go through TestAccount.waitUntil or idle the main looper, because the screens post their
 * work.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import android.support.v4.app.Fragment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The start flow: StartActivity -> GuideActivity -> MainActivity and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Traces the consent gate and the handoff that follows. With the dialog open, nothing may
     * start. After the agree click, privatePolicy must read "1" and the next intent must target
     * GuideActivity. That same intent then builds the guide screen, so the skip click is checked
     * on the real handoff.
     */
    @Test
    public void splashAsksForThePolicyThenOpensTheGuideWhichSkipsToMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The dialog can appear only after posted work runs, so it is awaited rather than read at
        // once.
        TestAccount.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy policy dialog not shown", policy);
        // Idling three seconds of main-looper time lets any posted jump run, so a null next intent
        // shows that nothing starts before consent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("no jump before the policy is accepted", null, shadowOf(start).getNextStartedActivity());

        policy.findViewById(R.id.llAgree).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("1", TestAccount.prefs().getString("privatePolicy", ""));
        Intent guide = shadowOf(start).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // url_guide is expected to list three guide pages.
        assertEquals(3, StartActivity.url_guide.length);

        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.skip_rl).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent main = shadowOf(guideScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /**
     * Checks two copies of the first guide image. The file saved under the first url_guide_load
     * name must be non-empty and byte-equal to the copy named "1" plus the first imgEndStr suffix.
     */
    @Test
    public void splashImagesAreKeptWholeUnderTheirNameAndAsTheGuidesDefault() throws Exception {
        StartActivity.finishTag = null; // an earlier start's tags
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // finishTag is read as an array of tags, and the wait ends once it is set and holds no "0"
        // entry.
        TestAccount.waitUntil(() -> StartActivity.finishTag != null && !Arrays.asList(StartActivity.finishTag).contains("0"));
        File dir = new File(FileUtils.getGuideImgPath(start));
        byte[] first = Files.readAllBytes(new File(dir, StartActivity.url_guide_load[0]).toPath());
        assertNotEquals(0, first.length);
        assertArrayEquals(first, Files.readAllBytes(new File(dir, "1" + StartActivity.imgEndStr[0]).toPath()));
    }

    /**
     * Points the splash's static DownloadURL at a local socket. The socket sends a status line and
     * then one space per second for twenty seconds, so reading the body to its end would take
     * about 20 s. Setting up StartActivity must still return in under 10 s, and the latch proves
     * the request really reached the server.
     */
    @Test
    public void splashDoesNotHoldTheScreenWhileTheServerIsSlow() throws Exception {
        // The current address is kept so the finally block can put it back for the tests that
        // follow.
        String address = ReflectionHelpers.getStaticField(StartActivity.class, "DownloadURL");
        CountDownLatch asked = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below through getLocalPort.
        try (ServerSocket server = new ServerSocket(0)) {
            // the server answers one byte a second, for 20 s
            Thread slow = new Thread(() -> {
                // accept blocks until the activity connects; only this one connection is served.
                try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                    asked.countDown();
                    // An HTTP/1.0 answer with no Content-Length has a body that runs until the
                    // socket closes, so the client cannot finish reading early.
                    out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                    for (int i = 0; i < 20; i++) {
                        Thread.sleep(1000);
                        out.write(' ');
                        out.flush();
                    }
                } catch (Exception e) {
                    // stopped by the test
                }
            });
            slow.start();
            ReflectionHelpers.setStaticField(StartActivity.class, "DownloadURL", "http://localhost:" + server.getLocalPort() + "/splash");
            long begin = System.nanoTime();
            Robolectric.buildActivity(StartActivity.class).setup();
            long took = System.nanoTime() - begin;
            // The latch shows the request was sent. A setup that returns fast therefore means the
            // download runs outside setup, not that it never ran.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            assertTrue("the screen was held " + took / 1000000 + " ms", took < TimeUnit.SECONDS.toNanos(10));
            // Interrupting breaks the sleep, the thread's catch ends it, and try-with-resources
            // closes the client socket.
            slow.interrupt();
        } finally {
            // Restored even when an assertion fails, because the static field outlives this test.
            ReflectionHelpers.setStaticField(StartActivity.class, "DownloadURL", address);
        }
        // Confirms that the splash still reaches its policy dialog once the slow download has been
        // cut off.
        TestAccount.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
    }

    /**
     * With no account, the me tab starts LoginActivity. After TestAccount.signedIn, a new
     * MainActivity stores "me" under checkBtn and must hold a MyFragment that is added and not
     * hidden. The loop keeps the last such fragment, so any visible MyFragment passes.
     */
    @Test
    public void meTabNeedsLoginAndShowsMyFragmentOnceSignedIn() throws Exception {
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        signedOut.findViewById(R.id.tab_my).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        TestAccount.signedIn();
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        signedIn.findViewById(R.id.tab_my).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("me", TestAccount.prefs().getString("checkBtn", ""));
        Fragment shown = null;
        for (Fragment fragment : signedIn.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment && fragment.isAdded() && !fragment.isHidden()) {
                shown = fragment;
            }
        }
        assertNotNull("MyFragment not shown", shown);
    }

    /**
     * With the read-phone-state permission denied on the shadow TelephonyManager, setup must still
     * write a non-empty deviceId preference.
     */
    @Test
    public void mainScreenStoresADeviceIdWhenThePhoneIdIsRefused() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setReadPhoneStatePermission(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(TestAccount.prefs().getString("deviceId", "").isEmpty());
    }
}
