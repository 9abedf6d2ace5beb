/*
 * Checks where JumpUtils sends links, by reading the intents recorded on the application shadow:
 * web links, tinsecretapp scheme links whose JSON body becomes upper-cased extras, video files,
 * and pages that carry a scheme in an appschemekey parameter. It also checks MappingPath route
 * lookup, reading values from a link's body, and the login gate. The gate depends on the shared
 * GlobalUser state, so the last test logs out in a finally block to leave no session behind.
 */
package com.telrilor.library.commons.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.activity.LoginActivity;
import com.jalronex.tinsecret.activity.MainActivity;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.web.WebViewActivity;
import com.telrilor.library.video.CommonMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class JumpUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next() {
        // Consumes one recorded start; it returns null when none is left, which the tests use to
        // show that a call opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void webLinkOpensTheLibraryWebScreen() {
        // Arguments are the link, whether to show the title bar, and the title.
        JumpUtils.toWebActivity(app, "http://127.0.0.1/h5/page.html", true, "活动");

        Intent intent = next();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/page.html", intent.getStringExtra("URL"));
        assertEquals("活动", intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("IsShowTitle", false));
        // A plain web link still gets the h5 scheme as its dotSchema.
        assertEquals("tinsecretapp://h5", intent.getStringExtra("dotSchema"));
    }

    @Test
    public void schemeLinksPassTheirBodyAsUpperCaseExtras() throws Exception {
        // The leading space is part of the input; the link still routes to the web screen.
        JumpUtils.toActivity(" tinsecretapp://h5?body={\"url\":\"http://127.0.0.1/h5/a.html\"}");
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/a.html", web.getStringExtra("URL"));
        assertEquals("tinsecretapp://h5", web.getStringExtra("dotSchema"));

        // an encoded body is decoded before its keys are upper-cased
        String body = URLEncoder.encode("{\"videoUrl\":\"http://127.0.0.1/v/b.mp4\"}", "utf-8");
        JumpUtils.toActivity("tinsecretapp://videodetail?body=" + body);
        Intent video = next();
        assertEquals(CommonMediaActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v/b.mp4", video.getStringExtra("VIDEOURL"));
        assertEquals("tinsecretapp://videodetail", video.getStringExtra("dotSchema"));
    }

    @Test
    public void videoFilesOpenThePlayerAndAnEmbeddedSchemeWinsOverTheWebPage() throws Exception {
        // A link ending in .mp4 goes to the player, not the web screen, with the link itself as
        // VIDEOURL.
        JumpUtils.toWebActivity(app, "https://cdn.example/clips/c.mp4");
        Intent video = next();
        assertEquals(CommonMediaActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://cdn.example/clips/c.mp4", video.getStringExtra("VIDEOURL"));

        String inner = "tinsecretapp://h5?body={\"url\":\"http://127.0.0.1/h5/z.html\"}";
        // Encoded twice, the embedded scheme still wins: the web screen opens its inner url, not
        // the outer page.
        String twiceEncoded = URLEncoder.encode(URLEncoder.encode(inner, "utf-8"), "utf-8");
        JumpUtils.toWebActivity(app, "http://127.0.0.1/h5/outer.html?appschemekey=" + twiceEncoded);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/z.html", web.getStringExtra("URL"));
        // Exactly one start was recorded, so the outer page was not opened as well.
        assertNull(next());

        // an empty link opens nothing
        JumpUtils.toWebActivity(app, "");
        assertNull(next());
    }

    @Test
    public void routeTableLowerCasesSchemesAndEchoesUnknownPages() {
        // Lookup is by lower-cased scheme, an empty link maps to the main screen, and an unknown
        // page comes back lower-cased.
        assertEquals("/library/WebViewActivity", MappingPath.getAppRoute("tinsecretapp://WebView"));
        assertEquals("/wallet/WalletSettingActivity", MappingPath.getAppRoute(MappingPath.Path.walletPayment));
        assertEquals("/app/MainActivity", MappingPath.getAppRoute(""));
        assertEquals("tinsecretapp://nosuchpage", MappingPath.getAppRoute("tinsecretapp://NoSuchPage"));
    }

    @Test
    public void urlBodyValuesAreReadCaseInsensitively() {
        // The body is percent-encoded JSON holding mpId.
        String url = "tinsecretapp://productdetail?body=%7B%22mpId%22%3A%22200101%22%7D";
        assertEquals("200101", JumpUtils.getValueFromUrl(url, "mpId"));
        // A missing key gives an empty string here, but getUrlBeanUpperCaseKey gives null when the
        // link has no body at all.
        assertEquals("", JumpUtils.getValueFromUrl(url, "missing"));
        assertEquals("200101", JumpUtils.getUrlBeanUpperCaseKey(url, "MPID"));
        assertNull(JumpUtils.getUrlBeanUpperCaseKey("tinsecretapp://productdetail", "MPID"));
    }

    @Test
    public void loginGateOpensTheAppLoginUntilTheChatTabLogsTheLibraryIn() throws Exception {
        // After logging out, needLogin returns true and also starts the app's login screen as a
        // side effect.
        GlobalUser.INSTANCE.loginOut();
        assertTrue(JumpUtils.needLogin());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        TestAccount account = TestAccount.signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the chat tab logs the library in with the app session's accountToken as its
        // login token.
        main.findViewById(R.id.tab_chat).performClick();
        try {
            assertEquals(account.session.getString("accountToken"), GlobalUser.INSTANCE.getLoginUt());
            assertFalse(JumpUtils.needLogin());
        } finally {
            // Logs out again even on failure, so the signed-in state does not reach later tests.
            GlobalUser.INSTANCE.loginOut();
        }
    }
}
