/*
 * Drives the home tab of a freshly built MainActivity. Taps on the native top bar must start the
 * scanner, search and calendar screens. Bridge calls sent into the home page's web view must set
 * the share type, toast a failed image download, and send a link to another host to the browser.
 * `homePage` finds the HomeFragment's bridge view. `next` drains the queue of started activities
 * and returns the last one.
 */
package com.jalronex.tinsecret.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jalronex.tinsecret.BridgePage;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.activity.CalendarEventActivity;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.activity.SearchActivity;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.counterfeitScan.TestScanningActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home tab's native top bar (scan, search and calendar entries) and its page's share handlers. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void topBarOpensScannerSearchAndCalendar() {
        // Camera permission is granted before setup so the scan tap starts the scanner without
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.scan_rlayout).performClick();
        // Idling before `next` lets any start posted by the scan tap run first.
        ShadowLooper.idleMainLooper();
        assertEquals(TestScanningActivity.class.getName(), next(main).getComponent().getClassName());

        main.findViewById(R.id.search_layou).performClick();
        Intent search = next(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Search opened from the home bar must carry SHOWPLATFORM set to true.
        assertTrue(search.getBooleanExtra(SearchActivity.SHOWPLATFORM, false));

        main.findViewById(R.id.calendar_rlayout).performClick();
        assertEquals(CalendarEventActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void pageShareMarksTheWechatRequestForItsAnswer() throws Exception {
        BridgeWebView page = homePage();
        // The flag is preset to the login value, so the assertion proves the share handler
        // overwrote it.
        MainApplication.WECHATTYPE = "weChatLogin";
        // BridgePage.send delivers a handler name, JSON data and a callback id the way the page's
        // script would.
        BridgePage.send(page, "goToShareText", "{\"type\":\"wechat\",\"text\":\"hello\"}", "cb_1");
        // WXEntryActivity takes WeChat's answer as that of a text share, not of a login.
        assertEquals("shareText", MainApplication.WECHATTYPE);
    }

    @Test
    public void imageThatFailsToDownloadIsNotReportedAsSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        BridgeWebView page = homePage();
        // The URL points under ImgUrl at an image that does not exist, so the download must fail.
        String missing = new JSONObject().put("url", UrlConfig.ImgUrl + "splash/no_such_image.png").toString();
        BridgePage.send(page, "downloadImg", missing, "cb_1");
        // It waits for whichever download toast comes first. A success toast then fails the
        // assertion instead of timing out.
        TestAccount.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片下载"));
        assertEquals("图片下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLinkToAnotherHostOpensInTheBrowserNotInAnAppPageWithTheSession() throws Exception {
        // A session exists, so the test also shows that none of it is attached to the foreign
        // link.
        TestAccount.signedIn();
        BridgeWebView page = homePage();
        BridgePage.send(page, "createNewWebView", "{\"url\":\"https://other.example/p.html\"}", "cb_1");
        Intent opened = next((MainActivity) page.getContext());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The browser gets the link with only rn=1 appended, through a plain ACTION_VIEW intent.
        assertEquals("https://other.example/p.html?rn=1", opened.getDataString());
    }

    /** The home tab's page in a freshly opened main screen. */
    private static BridgeWebView homePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // It stays null when no HomeFragment is among the fragments; if there are several, the
        // last one wins.
        BridgeWebView page = null;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                page = tab.getView().findViewById(R.id.bridgeWebView);
            }
        }
        return page;
    }

    private static Intent next(MainActivity main) {
        Intent intent;
        // MainActivity may start other screens on its own (e.g. push routing); take the last one.
        Intent last = null;
        // It returns null when nothing was started, otherwise the most recent start.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }
}
