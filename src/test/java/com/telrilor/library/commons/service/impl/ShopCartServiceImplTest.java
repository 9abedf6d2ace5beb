/*
 * Adds items through the ShopCartService that ARouter returns for the
 * "/library/ShopCartServiceImpl" route, and checks the listener result, the toast, and the
 * MainPageTipEvent posted to the default EventBus for the cart badge. Results arrive later, so
 * await idles the main looper and sleeps until the expected counts are reached or about 5 s pass;
 * an assertion after a timeout then fails. The badge subscriber is registered before each test and
 * unregistered after it, so events from one test stay out of the next.
 */
package com.telrilor.library.commons.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.commons.event.MainPageTipEvent;
import com.telrilor.library.commons.service.ShopCartService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart calls reach the backend stand-in (products.json: sku 200102 has 8 in stock).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopCartServiceImplTest {

    public static class Badge {
        final List<MainPageTipEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(MainPageTipEvent event) {
            events.add(event);
        }
    }

    private final Badge badge = new Badge();
    /**
     * Listener outcomes in arrival order.
     */
    private final List<Boolean> results = new ArrayList<>();
    /** The service holds listeners weakly, so the test keeps this one. */
    private final ShopCartService.AddShopCartListener listener = isSuccess -> results.add(isSuccess);
    private ShopCartService cart;

    @Before
    public void setUp() {
        EventBus.getDefault().register(badge);
        // the cart views and recommendation cards look the service up by its route
        cart = (ShopCartService) ARouter.getInstance().build("/library/ShopCartServiceImpl").navigation();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(badge);
    }

    private void await(int expectedResults, int expectedEvents) throws InterruptedException {
        // Stops only when both counts are reached; with expectedEvents 0, only the result count
        // matters.
        for (int i = 0; i < 250 && (results.size() < expectedResults || badge.events.size() < expectedEvents); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void addingToTheCartUpdatesTheCartBadge() throws Exception {
        // Two of sku 200102, within the 8 in stock, so the add succeeds.
        cart.addShopCart("200102", "2", listener);
        await(1, 1);

        assertEquals(Boolean.TRUE, results.get(0));
        assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
        MainPageTipEvent tip = badge.events.get(0);
        assertEquals(1, tip.type);
        // The badge count may include items left in the cart earlier, so it is only required to be
        // at least the 2 just added.
        assertTrue(Integer.parseInt(tip.msg) >= 2);
        assertEquals("lyf://shoppingCar", tip.url);
    }

    @Test
    public void refusedAddShowsTheServerMessageAndLeavesTheBadge() throws Exception {
        // 999 is more than the stock, so the add is refused and the toast shows the server's
        // message.
        cart.addShopCart("200102", "999", listener);
        await(1, 0);
        assertEquals(Boolean.FALSE, results.get(0));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertTrue(badge.events.isEmpty());

        // no product id: nothing is sent
        cart.addShopCart("", "1", listener);
        // Waits and idles so that a late callback would have arrived; the result count staying at
        // 1 shows the empty id reached no listener.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
    }
}
