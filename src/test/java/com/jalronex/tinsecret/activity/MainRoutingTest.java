package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Where MainActivity sends the user: a deep link, a tapped push notice, a tapped guide page. */
@RunWith(RobolectricTestRunner.class)
public class MainRoutingTest {

    private static List<Intent> started(MainActivity main) {
        List<Intent> list = new ArrayList<>();
        Intent intent;
        // Each call removes the intent it returns, so the loop empties the queue and later reads
        // start fresh.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            list.add(intent);
        }
        return list;
    }

    private static Intent web(List<Intent> started) {
        for (Intent intent : started) {
            if (PubWebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Naming every started intent in the failure shows where the link went instead.
        throw new AssertionError("no web page opened: " + started);
    }

    @Test
    public void deepLinkOpensTheAppsOwnPageInAppAndAnOutsidePageInTheBrowser() {
        String own = UrlConfig.SERVER + "/h5/p.html";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tinsecret://open?url=" + own));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // A link under UrlConfig.SERVER opens in the in-app page, with the URL as its params
        // extra.
        assertEquals(own, web(started(main)).getStringExtra("params"));

        main.urlAwakeApp(new Intent(Intent.ACTION_VIEW, Uri.parse("tinsecret://open?url=https://h.example/p.html")));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h.example/p.html", browser.getDataString());
        // A null component means an implicit ACTION_VIEW, left to whatever browser handles the
        // address.
        assertNull(browser.getComponent());
    }

    @Test
    public void tappedPushAndGuideLinksOpenOnceAndSignedOutNoticesNeedLogin() {
        TestAccount.prefs().edit().putString("noticeClick", "goToWebView").putString("webUrl", "https://h.example/sale.html")
                .putString("linkUrl", "https://h.example/ad.html").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Intent> first = started(main);
        // One launch opens both the notice page and the guide page.
        assertEquals(2, first.size());
        List<String> pages = new ArrayList<>();
        for (Intent intent : first) {
            pages.add(intent.getStringExtra("params"));
        }
        assertTrue(pages.toString(), pages.contains("https://h.example/sale.html") && pages.contains("https://h.example/ad.html"));
        // The default "x" tells a blanked key from a missing one: the values are set to empty, so
        // a second start does not reopen them.
        assertEquals("", TestAccount.prefs().getString("noticeClick", "x"));
        assertEquals("", TestAccount.prefs().getString("linkUrl", "x"));

        TestAccount.prefs().edit().putString("noticeClick", "goToNotice").commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Intent> second = started(again);
        assertEquals(1, second.size());
        // No account is signed in during this test, so the notice target gives way to
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), second.get(0).getComponent().getClassName());
    }
}
