/*
 * Checks that the chat and select tabs of the main screen each load a web page built for the
 * signed-in account. Switching tabs must also record the tab name in preferences under checkBtn.
 * The `page` helper finds the added, visible fragment of the given type and parses the last URL
 * its bridge web view loaded. It fails with the type's name when no such fragment is shown.
 */
package com.jalronex.tinsecret.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The H5 tabs of the main screen: messages and "select" open their pages with the user's session. */
@RunWith(RobolectricTestRunner.class)
public class H5TabsTest {

    private static Uri page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Both isAdded and !isHidden are required because MainActivity keeps other tab
            // fragments added but hidden. Only the tab on screen may match.
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                WebView web = fragment.getView().findViewById(R.id.bridgeWebView);
                // The shadow web view records the last URL loaded; it is parsed so each query
                // parameter can be checked on its own.
                return Uri.parse(shadowOf(web).getLastLoadedUrl());
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void messageAndSelectTabsLoadTheirPagesForTheSignedInUser() throws Exception {
        TestAccount account = TestAccount.signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.tab_chat).performClick();
        // Idling runs the fragment switch and page load that the click posted to the main looper.
        ShadowLooper.idleMainLooper();
        Uri messages = page(main, MessageFragment.class);
        assertEquals("notifications", messages.getQueryParameter("page"));
        assertEquals("1", messages.getQueryParameter("navigatorBackHidden"));
        // The messages page is keyed by uid, while the select page below carries accessJwt
        // instead.
        assertEquals(account.session.getString("uid"), messages.getQueryParameter("uid"));
        assertEquals("chat", TestAccount.prefs().getString("checkBtn", ""));

        main.findViewById(R.id.tab_select).performClick();
        ShadowLooper.idleMainLooper();
        Uri select = page(main, SmartSelectFragment.class);
        assertNotNull(select.getPath());
        // The full URL goes into the failure message so a wrong path is visible at once.
        assertTrue(select.toString(), select.getPath().startsWith("/community/"));
        assertEquals(account.session.getString("accessJwt"), select.getQueryParameter("accessJwt"));
        assertEquals("smartSelect", TestAccount.prefs().getString("checkBtn", ""));
    }
}
