/*
 * Checks that the library's ARouter paths resolve after app start. Each path must resolve to its
 * class, each service must resolve by its interface, and a fragment route must pass its extras on
 * as arguments. Activity routes must start their screen, while an unknown path opens nothing. A
 * route built from MappingPath must reach the app module's community fragment.
 */
package com.telrilor.library.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalronex.tinsecret.fragment.CommunityFragment;
import com.telrilor.library.commons.router.MappingPath;
import com.telrilor.library.commons.dot.DotServiceImpl;
import com.telrilor.library.commons.service.DotService;
import com.telrilor.library.commons.service.ShopCartService;
import com.telrilor.library.commons.service.impl.ShopCartServiceImpl;
import com.telrilor.library.commons.web.WebViewActivity;
import com.telrilor.library.commons.web.WebViewFragment;
import com.telrilor.library.video.CommonMediaActivity;
import com.telrilor.library.video.MedialVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app start (MainApplication -> LiveInitUtil.init -> CommonApplication.initRoute) registers
 * the library's route tables, so its paths resolve without scanning the APK.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteRegisterTest {

    @Test
    public void everyLibraryPathResolvesToItsClassAfterAppStart() {
        // Each row pairs a path with the class it must resolve to.
        Object[][] routes = {
                {"/library/WebViewActivity", WebViewActivity.class},
                {"/library/WebViewFragment", WebViewFragment.class},
                {"/library/CommonMediaActivity", CommonMediaActivity.class},
                {"/library/MedialVideoFragment", MedialVideoFragment.class},
                {"/library/DotServiceImpl", DotServiceImpl.class},
                {"/library/ShopCartServiceImpl", ShopCartServiceImpl.class},
        };
        for (Object[] route : routes) {
            Postcard postcard = ARouter.getInstance().build((String) route[0]);
            // Fills in the postcard's destination from the registered route tables without
            // navigating.
            LogisticsCenter.completion(postcard);
            // The path is the failure message, so a failing row names itself.
            assertEquals((String) route[0], route[1], postcard.getDestination());
        }
        // services by interface, as BaseActivity and the cart views look them up
        assertTrue(ARouter.getInstance().navigation(DotService.class) instanceof DotServiceImpl);
        assertTrue(ARouter.getInstance().navigation(ShopCartService.class) instanceof ShopCartServiceImpl);
        // a fragment route hands its extras over as arguments
        Object fragment = ARouter.getInstance().build("/library/WebViewFragment").withString("URL", "http://h/p.html").navigation();
        assertEquals("http://h/p.html", ((WebViewFragment) fragment).getArguments().getString("URL"));
    }

    @Test
    public void activityRoutesStartTheirScreenAndUnknownPathsOpenNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // An activity route started from the application context. Robolectric only records the
        // resulting intent, which the next line reads.
        ARouter.getInstance().build("/library/CommonMediaActivity").withString("VIDEOURL", "http://h/v.mp4").navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonMediaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://h/v.mp4", started.getStringExtra("VIDEOURL"));

        // a path no module provides is handed to the degrade service and opens nothing
        assertNull(ARouter.getInstance().build("/wallet/WalletActivity").navigation(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void communitySchemeGivesTheAppCommunityPage() {
        // MappingPath.getAppRoute turns the communityVC key into a route path. The object returned
        // is the failure message, so a wrong type is printed.
        Object page = ARouter.getInstance().build(MappingPath.getAppRoute(MappingPath.Path.communityVC)).navigation();
        assertTrue(String.valueOf(page), page instanceof CommunityFragment);
    }
}
