package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.StoreKey;
import com.jalronex.tinsecret.base.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a network route stores it and loads that route's configuration. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Test
    public void mainlandRouteIsStoredAndItsResourceHostFetched() {
        // The app stores default settings and fetches the configuration of the detected route when
        // it starts; let that answer arrive first.
        TestAccount.waitUntil(() -> StoreKey.Success.equals(TestAccount.prefs().getString(StoreKey.configSuccess, "")));
        TestAccount.prefs().edit().remove(StoreKey.configSuccess).remove(StoreKey.resource).commit();

        AccelerateRouteActivity route = Robolectric.buildActivity(AccelerateRouteActivity.class).setup().get();
        route.findViewById(R.id.route_mainland_layout).performClick();
        route.findViewById(R.id.confirm_text).performClick();
        assertTrue(route.isFinishing());
        assertEquals("0", TestAccount.prefs().getString("routeType", ""));
        assertEquals("0", TestAccount.prefs().getString("isabroad", ""));

        TestAccount.waitUntil(() -> StoreKey.Success.equals(TestAccount.prefs().getString(StoreKey.configSuccess, "")));
        assertEquals(UrlConfig.ImgUrl, TestAccount.prefs().getString(StoreKey.resource, ""));
    }
}
