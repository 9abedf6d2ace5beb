/*
 * Drives the DotService that ARouter returns and watches the UbtEvent singleton, which the queue's
 * worker fills for each page view, event or crash before posting it. awaitEvent polls that shared
 * object until pid and ev match, because the worker runs apart from the test thread. The tracked
 * helpers then look for the same entries in the record that TestAccount.get returns for the
 * tracker path. Page views are checked to carry an increasing pn and to name the previous page.
 */
package com.telrilor.library.commons.dot;

import static org.junit.Assert.assertEquals;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalronex.tinsecret.TestAccount;
import com.telrilor.library.commons.dot.bean.UbtEvent;
import com.telrilor.library.commons.dot.bean.UbtPageData;
import com.telrilor.library.commons.service.DotService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Page views go through the tracking task queue, which fills the shared UbtEvent it then posts.
 */
@RunWith(RobolectricTestRunner.class)
public class DotServiceImplTest {

    /** Waits until the queue's worker has built the event for the given page. */
    private static UbtEvent awaitEvent(String pid, String ev) throws InterruptedException {
        // One shared instance is reused for every event, so each read sees whatever the worker
        // wrote last.
        UbtEvent event = UbtEvent.getInstance();
        // Polls at most 250 times at 20 ms, about 5 s.
        for (int i = 0; i < 250 && !(pid.equals(event.pid) && ev.equals(event.ev)); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        // If the loop timed out this fails, showing the last pid seen.
        assertEquals(pid, event.pid);
        return event;
    }

    @Test
    public void pageViewsAreNumberedAndChainedToThePreviousPage() throws Exception {
        // found the way BaseActivity finds it; ARouter starts the queue on first use
        DotService dot = ARouter.getInstance().navigation(DotService.class);

        UbtPageData detail = new UbtPageData();
        detail.tit = "商品详情";
        // The pid is the path after the scheme, productdetail; ev is the id passed, "17"; tit ends
        // up in the data JSON.
        dot.addPv("tinsecretapp://productdetail", "17", detail);
        UbtEvent enter = awaitEvent("productdetail", "17");
        assertEquals(UbtEvent.bt_pv, enter.bt);
        // Only the difference between page numbers is checked, since the first number depends on
        // views recorded earlier in the process.
        int firstNumber = new JSONObject(enter.data).getInt("pn");
        assertEquals("商品详情", new JSONObject(enter.data).getString("tit"));

        // The four-argument form carries "3" as the duration.
        dot.addPv("tinsecretapp://shoppingcar", "18", "3", new UbtPageData());
        UbtEvent leave = awaitEvent("shoppingcar", "18");
        assertEquals("3", leave.dur);
        // The previous page's pid comes back both as inf and as rf inside data.
        assertEquals("productdetail", leave.inf);
        JSONObject data = new JSONObject(leave.data);
        // Each page view takes the next number: if the first was 5, this one is 6.
        assertEquals(firstNumber + 1, data.getInt("pn"));
        assertEquals("productdetail", data.getString("rf"));

        // an event carries the number of the page view it happened on
        dot.addEvent("tinsecretapp://shoppingcar", UbtEvent.ev_AddCart, new UbtPageData());
        UbtEvent click = awaitEvent("shoppingcar", UbtEvent.ev_AddCart);
        // The add-to-cart event reuses the number of the shopping-cart view, not a new one.
        assertEquals(firstNumber + 1, new JSONObject(click.data).getInt("pn"));

        // each one reached the tracker on the app's server
        TestAccount.waitUntil(() -> tracked("productdetail", "17") && tracked("shoppingcar", UbtEvent.ev_AddCart));
    }

    @Test
    public void aCrashReachesTheTrackerWithItsDescription() {
        ARouter.getInstance().navigation(DotService.class).addCrash("NullPointerException at Cart.total");
        // A crash is matched on bt and inf, not on pid and ev.
        TestAccount.waitUntil(() -> tracked("bt", UbtEvent.bt_crash, "inf", "NullPointerException at Cart.total"));
    }

    private static boolean tracked(String pid, String ev) {
        return tracked("pid", pid, "ev", ev);
    }

    /**
     * True when any entry has both keys equal to the given values; optString gives an empty string
     * for a missing key, so such an entry only matches an empty value.
     */
    private static boolean tracked(String key, String value, String key2, String value2) {
        try {
            JSONArray events = TestAccount.get("/standin/tracker").getJSONArray("data");
            for (int i = 0; i < events.length(); i++) {
                if (value.equals(events.getJSONObject(i).optString(key)) && value2.equals(events.getJSONObject(i).optString(key2))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure reading the record fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
