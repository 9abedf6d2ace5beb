/*
 * Calls the React Native module "NativeAlipay" as JS would, through the native module registry of
 * the application's React host, and reads its answers from the events it emits back. startJs opens
 * MainActivity first and only then builds the React context. It hooks a listener that parses each
 * emitted event into the events list, and event picks one out by name.
 */
package com.jalronex.tinsecret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactContext;
import com.jalronex.tinsecret.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The RN module "NativeAlipay" called as JS calls it, on the app's main screen. */
@RunWith(RobolectricTestRunner.class)
public class NativeAlipayModuleTest {

    /**
     * Filled by the listener in the order the module emits.
     */
    private final List<JSONObject> events = new ArrayList<>();

    /** The main screen (which sets the app's activity), then the JS side of the RN host. */
    private NativeModuleRegistry startJs() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper lets the work MainActivity posted during setup run before the
        // React context is created.
        shadowOf(Looper.getMainLooper()).idle();
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        // The context is read straight after it is created, and the test relies on it being ready
        // by then.
        ReactContext context = manager.getCurrentReactContext();
        context.setJSCallListener((module, method, args) -> {
            try {
                // args[1] is the event payload; as JSON it holds "name" and "params". A payload
                // that does not parse fails the test through the AssertionError.
                events.add(new JSONObject(String.valueOf(args[1])));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return context.getNativeModuleRegistry();
    }

    /**
     * Returns the params of the first event with that name, so a later event of the same name is
     * never seen; if none matches, the test fails and lists every event.
     */
    private JSONObject event(String name) throws Exception {
        for (JSONObject event : events) {
            if (name.equals(event.optString("name"))) {
                return event.getJSONObject("params");
            }
        }
        throw new AssertionError("no event " + name + " in " + events);
    }

    @Test
    public void currentAddressIsTheDevicePosition() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // getCurrentAddress answers on gotGeoCode from the last known GPS fix set above, with the
        // numbers as strings: 31.25 comes back as "31.25".
        startJs().callMethod("NativeAlipay", "getCurrentAddress");
        JSONObject geo = event("gotGeoCode");
        assertEquals("31.25", geo.getString("latitude"));
        assertEquals("121.5", geo.getString("longitude"));
    }

    @Test
    public void storedNoticesComeBackWithTheirUnreadFlag() throws Exception {
        NativeModuleRegistry js = startJs();
        Map<String, Object> notice = map("sync_key", "7", "attach_type", "0", "attach_file", "",
                "push_datetime", "2026-12-17 09:00", "title", "Order shipped", "subtitle", "",
                "body", "Your parcel is on its way", "created_datetime", "2026-12-17 09:00");
        // setNotice takes a map from a category key to its list of notices, plus a user map; the
        // key "categoty1" is used as it stands.
        js.callMethod("NativeAlipay", "setNotice", map("categoty1", Arrays.asList(notice)), map("uid", "1001"));
        js.callMethod("NativeAlipay", "getNotice");

        JSONObject stored = event("noticeContent").getJSONArray("result").getJSONObject(0);
        assertEquals("Order shipped", stored.getString("title"));
        // A notice stored through setNotice comes back with is_read 1.
        assertEquals(1, stored.getInt("is_read"));
    }

    /**
     * Builds a HashMap from alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and a key that is not a String throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
