/*
 * Checks the state the app's startup leaves in the library's static config, and the network
 * callback CommonApplication registers with ConnectivityManager. Nothing is set up here:
 * Robolectric creates the app's Application before each test, so the values read are the ones its
 * startup wrote. The second test finds that callback among those held by the ConnectivityManager
 * shadow, drives it through lost and available, and collects the NetWorkStateChangeEvent posts on
 * the default EventBus.
 */
package com.telrilor.library.commons.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.jalronex.tinsecret.base.UrlConfig;
import com.telrilor.library.commons.event.NetWorkStateChangeEvent;
import com.telrilor.library.config.EvnConstants;
import com.telrilor.library.config.HttpConfig;
import com.telrilor.library.utils.PreferencesUtils;
import com.telrilor.library.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application runs LiveInitUtil.init, which sets the library up through CommonApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonApplicationTest {

    public static class NetworkEvents {
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onEvent(NetWorkStateChangeEvent event) {
            states.add(event.CurrentNetWorkStatus);
        }
    }

    @Test
    public void appStartPointsTheLibraryAtTheServerSetting() {
        Application app = RuntimeEnvironment.getApplication();
        // The library's Utils holds the very Application instance Robolectric created.
        assertSame(app, Utils.getApp());
        assertEquals(EvnConstants.DEV_EVN, EvnConstants._currentEvn);
        // BASE_URL is the server setting plus one trailing slash.
        assertEquals(UrlConfig.SERVER + "/", HttpConfig.BASE_URL);
        assertEquals(EvnConstants.CurrentEvn.OPENAPI, HttpConfig.OpenApi);
        assertTrue(HttpConfig.H5URL.startsWith(UrlConfig.SERVER));
        // The preference file name carries the environment as a suffix.
        assertEquals("lyfmallpreference" + EvnConstants.DEV_EVN, PreferencesUtils.PREFERENCE_NAME);
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), HttpConfig.URL_CACHE);
    }

    @Test
    public void connectivityChangesAreBroadcastAndRemembered() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback callback = null;
        for (ConnectivityManager.NetworkCallback registered : shadowOf(manager).getNetworkCallbacks()) {
            // The match is on the class-name prefix, so a nested or anonymous callback class of
            // CommonApplication is found; the last match wins, and with none the callback stays
            // null and the first call below throws.
            if (registered.getClass().getName().startsWith(CommonApplication.class.getName())) {
                callback = registered;
            }
        }
        NetworkEvents events = new NetworkEvents();
        EventBus.getDefault().register(events);
        // The finally block unregisters the subscriber so it is not left on the shared default
        // bus.
        try {
            // Both calls use a network with id 1; isNetConnected follows each call at once.
            callback.onLost(ShadowNetwork.newInstance(1));
            assertFalse(CommonApplication.isNetConnected);
            callback.onAvailable(ShadowNetwork.newInstance(1));
            assertTrue(CommonApplication.isNetConnected);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // Counted after unregistering, which works because default-mode EventBus subscribers are
        // called on the posting thread during post, so loss then available were already recorded.
        assertEquals(2, events.states.size());
        assertEquals(NetWorkStateChangeEvent.NetWorkLoss, (int) events.states.get(0));
        assertEquals(NetWorkStateChangeEvent.NetWorkAvailable, (int) events.states.get(1));
    }
}
