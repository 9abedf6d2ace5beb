package com.jalronex.tinsecret;

import static org.junit.Assert.assertTrue;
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

/**
 * Plays the JS side of the module "NativeAlipay": takes the modules of the Application's React
 * Native host, calls NativeAlipay's methods as JS would and prints the events sent back.
 * Run with: mvn test -Dtest=NativeAlipayJsSideExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAlipayJsSideExample {

    @Test
    public void jsCallsNativeAlipayAndGetsItsEvents() {
        // A phone with location on: the device's last fix, which the main screen reads as it starts.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The RN screen opens from the main screen, which sets the main activity (RnTest needs it)
        // before the React context is made.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        ReactContext context = manager.getCurrentReactContext();

        final List<String> events = new ArrayList<>();
        context.setJSCallListener(new ReactContext.JSCallListener() {
            @Override
            public void onCall(String moduleName, String methodName, Object[] args) {
                // NativeEventModule emits ("NativeEvent", {name, params}) on the device event emitter.
                String event = moduleName + "." + methodName + " " + args[0] + " " + args[1];
                System.out.println("JS got: " + event);
                events.add(event);
            }
        });
        NativeModuleRegistry js = context.getNativeModuleRegistry();

        Map<String, Object> user = map("uid", "1001");
        Map<String, Object> notice = map("sync_key", "7", "attach_type", "0", "attach_file", "",
                "push_datetime", "2026-12-17 09:00", "title", "Order shipped", "subtitle", "",
                "body", "Your parcel is on its way", "created_datetime", "2026-12-17 09:00");
        js.callMethod("NativeAlipay", "setNotice", map("categoty1", Arrays.asList(notice)), user);
        js.callMethod("NativeAlipay", "callNative", "getNotificationOffset", user);
        js.callMethod("NativeAlipay", "callNative", "notificationCategoryWillLoad", user);
        js.callMethod("NativeAlipay", "callNative", "notificationWillLoad", map("uid", "1001", "category", 1));
        js.callMethod("NativeAlipay", "checkNoticePermission", "mine");
        js.callMethod("NativeAlipay", "getCurrentAddress");

        assertTrue(events.toString().contains("\"name\":\"notificationDidLoad\""));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
