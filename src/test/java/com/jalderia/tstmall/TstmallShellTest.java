/*
 * Drives the Flutter shell from the Dart side through DartSide, which builds the host screen,
 * sends method calls on named channels and records the calls the native side sends back. The tests
 * check three things. Channels answer only while the host lives. The flutst channel reads device
 * data and starts system pages. Moving the host to the background and back pushes its foreground
 * state to Dart.
 */
package com.jalderia.tstmall;

import static com.jalderia.tstmall.DartSide.FLUDESK;
import static com.jalderia.tstmall.DartSide.FLUTST;
import static com.jalderia.tstmall.DartSide.NOT_IMPLEMENTED;
import static com.jalderia.tstmall.DartSide.SCAN;
import static com.jalderia.tstmall.DartSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

/** The Flutter shell's host screen, its flutst channel and the app's foreground events. */
@RunWith(DartSideExample.Shell.class)
public class TstmallShellTest {

    /**
     * Robolectric's application, whose shadow is used to turn notifications off and to read the
     * activities started from the application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hostScreenOpensThePluginChannelsUntilItCloses() {
        // Each test builds its own DartSide, so the host and its channel handlers start fresh.
        DartSide dart = new DartSide();
        assertTrue(dart.call(FLUTST, "getAndroidInfo", null) instanceof Map);
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call(FLUDESK, "getPlatformVersion", null));
        // An unknown method on the scan channel comes back as NOT_IMPLEMENTED, the same value the
        // closed channels give below.
        assertEquals(NOT_IMPLEMENTED, dart.call(SCAN, "noSuchMethod", null));

        // Destroy follows pause and stop in lifecycle order; afterwards both plugin channels
        // answer NOT_IMPLEMENTED, so their handlers were taken off when the host closed.
        dart.host.pause().stop().destroy();
        assertEquals(NOT_IMPLEMENTED, dart.call(FLUTST, "getAndroidInfo", null));
        assertEquals(NOT_IMPLEMENTED, dart.call(FLUDESK, "getPlatformVersion", null));
    }

    @Test
    public void flutstAnswersTheDeviceAndOpensTheSystemPages() {
        DartSide dart = new DartSide();
        Map<?, ?> info = (Map<?, ?>) dart.call(FLUTST, "getAndroidInfo", null);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.get("SDK_INT"));
        assertEquals(Build.MODEL, info.get("MODEL"));
        String id = (String) dart.call(FLUTST, "getAndroidId", null);
        assertFalse(id.isEmpty());
        // A second call must return the same id.
        assertEquals(id, dart.call(FLUTST, "getAndroidId", null));
        // Notifications are switched off through the shadow, so notificationEnabled has to read
        // the real setting rather than a default.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(false, dart.call(FLUTST, "notificationEnabled", null));

        // notificationOpen returns null to Dart and starts the app's notification settings page,
        // which is then taken from the application's queue of started activities.
        assertNull(dart.call(FLUTST, "notificationOpen", null));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertNull(dart.call(FLUTST, "toAppmarket", map("apkName", "com.example.shop")));
        assertEquals("market://details?id=com.example.shop", shadowOf(app).getNextStartedActivity().getDataString());
        // With no apkName the market page falls back to this app's own package.
        dart.call(FLUTST, "toAppmarket", map());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void goingToTheBackgroundAndBackIsToldToDart() {
        DartSide dart = new DartSide();
        // A first call confirms the channel is live before the lifecycle moves.
        dart.call(FLUTST, "getAndroidInfo", null);
        dart.host.pause().stop();
        dart.host.start().resume();

        // Exactly two calls arrive: false once the host has paused and stopped, true once it has
        // started and resumed again.
        List<MethodCall> sent = dart.sent(FLUTST);
        assertEquals(2, sent.size());
        assertEquals("appIsForeground", sent.get(0).method);
        assertEquals(false, sent.get(0).arguments);
        assertEquals(true, sent.get(1).arguments);
    }
}
