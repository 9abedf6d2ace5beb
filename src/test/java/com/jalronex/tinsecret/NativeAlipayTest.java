package com.jalronex.tinsecret;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.jalronex.tinsecret.base.StoreHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The React Native module "NativeAlipay" (RnTest) as the JS side calls it. */
@RunWith(RobolectricTestRunner.class)
public class NativeAlipayTest {

    @Test
    public void ipTagTellsWhetherTheCallerIsInChina() throws Exception {
        // A fresh process: the app's context, and the main activity the RN screen sets.
        MainApplication.context = RuntimeEnvironment.getApplication();
        MainApplication.activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        ReactContext context = manager.getCurrentReactContext();
        final List<String> events = new ArrayList<>();
        context.setJSCallListener((moduleName, methodName, args) -> events.add(String.valueOf(args[1])));

        context.getNativeModuleRegistry().callMethod("NativeAlipay", "getIPTag");

        // The app talks to the server on this machine (127.0.0.1), whose region is in China.
        assertEquals(1, events.size());
        JSONObject event = new JSONObject(events.get(0));
        assertEquals("gotIPTag", event.getString("name"));
        assertEquals("0", event.getJSONObject("params").getString("result"));
        assertEquals("0", new StoreHelper(context).getString("isInCN"));
    }
}
