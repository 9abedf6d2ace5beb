/*
 * Drives the native side of the H5 bridge without running any page script. Each test builds the
 * JSON message a page would send and calls postMessage on the JavaScript interface object taken
 * from the web view shadow. Answers come back as javascript: URLs loaded into the web view, so
 * tests poll the last loaded URL for the expected callback prefix. Commands that change views or
 * finish the activity are checked on the activity after running the main looper. Tests that log a
 * user in log out again in a finally block, because the global user is shared.
 */
package com.telrilor.library.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.TestAccount;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.bean.user.LoginUserInfoBean;
import com.telrilor.library.commons.bean.user.UserBean;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.commons.web.WebViewActivity;
import com.telrilor.library.commons.web.WebViewFragment;
import com.telrilor.library.config.RunningEnv;
import com.telrilor.library.helper.AccountLoginHelper;
import com.telrilor.library.view.dialog.GetInfoDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * An H5 page calls window.nativeApi.postMessage(json); the answer comes back as a JS call.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaToH5ApiTest {

    private WebViewActivity activity;
    private android.webkit.WebView page;
    private JavaToH5Api nativeApi;

    @Before
    public void openPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is built from the intent the app's own router starts, read back from the
        // application shadow, rather than from a hand-made intent.
        JumpUtils.toWebActivity(app, "http://127.0.0.1:8189/h5/bridge.html", true, "桥");
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.f_content);
        page = (android.webkit.WebView) fragment.getWebView().getView();
        // the object the page script sees
        nativeApi = (JavaToH5Api) shadowOf(page).getJavascriptInterface(X5WebView.JS_INTERFACE_NAME);
        // Runs the tasks setup posted to the main looper, so the page has settled before any test
        // posts a message.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The param goes in as a string, so a JSON param travels as escaped text inside the envelope
     * rather than as a nested object.
     */
    private static String message(String function, String callback, String param) throws Exception {
        JSONObject json = new JSONObject();
        json.put("function", function);
        json.put("callback", callback);
        json.put("param", param);
        return json.toString();
    }

    /** Waits for the io-thread step and the main-thread answer of postMessage. */
    private String awaitJs(String prefix) throws InterruptedException {
        // Polls up to 250 rounds of 20 ms, about five seconds. On timeout it returns whatever was
        // last loaded, so the caller's assertion reports the actual value.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = shadowOf(page).getLastLoadedUrl();
            if (last != null && last.startsWith(prefix)) {
                return last;
            }
            // The sleep gives the background thread time to run; idling the main looper alone does
            // not wait for it.
            Thread.sleep(20);
        }
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Used where the result is a view change rather than a JS call. It has no early exit, so 25
     * rounds wait about half a second.
     */
    private void awaitMain(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pageCallReachesNativeAndTheAnswerComesBack() throws Exception {
        nativeApi.postMessage(message("getAreaCode", "onArea", "{\"areaCode\":\"310000\"}"));
        // The expected answer is the very param string that was sent, quoted inside the
        // javascript: URL.
        assertEquals("javascript:onArea('{\"areaCode\":\"310000\"}')", awaitJs("javascript:onArea("));

        nativeApi.postMessage(message("getVersionName", "onVersion", ""));
        assertEquals("javascript:onVersion('" + RunningEnv.APP_VERSION + "')", awaitJs("javascript:onVersion("));
    }

    @Test
    public void pageControlsTheTitleBars() throws Exception {
        // The callback is empty because the result is checked on the views.
        nativeApi.postMessage(message("hideTitleBar", "", "{\"hide\":true}"));
        awaitMain(25);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_title).getVisibility());

        // titledisplay "gone" hides only the title text, while the alpha bar itself is shown, as
        // the next two assertions check.
        nativeApi.postMessage(message("setNavigationInfo", "onBar", "{\"titledisplay\":\"gone\",\"titlebarbgcolor\":\"#ff3b30\"}"));
        awaitMain(25);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title_alpha).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_title_alpha).getVisibility());
        // the bar height is reported once the bar has been laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The expected value is whatever height layout gave the bar in this environment, not a
        // fixed number.
        String height = String.valueOf(activity.findViewById(R.id.rl_title_alpha).getHeight());
        assertEquals("javascript:onBar('" + height + "')", awaitJs("javascript:onBar("));
    }

    @Test
    public void deviceInfoAndForcedBack() throws Exception {
        nativeApi.postMessage(message("getDeviceInfo", "onDevice", ""));
        String js = awaitJs("javascript:onDevice(");
        // Skipping the prefix and dropping the last two characters, the closing quote and
        // parenthesis, leaves the JSON object.
        JSONObject info = new JSONObject(js.substring("javascript:onDevice('".length(), js.length() - 2));
        assertEquals("android " + android.os.Build.VERSION.RELEASE, info.getString("OS"));
        assertEquals(RunningEnv.APP_VERSION, info.getString("appVersion"));
        assertTrue(info.has("screenWidth") && info.has("manufacturer"));

        nativeApi.postMessage(message("webViewBack", "", "{\"forceBack\":\"1\"}"));
        awaitMain(25);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lyfCodeNeedsALoginAndAnAppId() throws Exception {
        // logged out: the login page is asked for and the page gets no answer
        GlobalUser.INSTANCE.loginOut();
        nativeApi.postMessage(message("getLyfCode", "onCode", "{\"appid\":\"app1\"}"));
        awaitMain(15);
        // String.valueOf turns a null last URL into "null", which does not match the prefix.
        assertFalse(String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onCode("));

        UserBean user = new UserBean();
        user.setUt("ut-1");
        user.setLoginState(true);
        GlobalUser.INSTANCE.updateUser(user);
        try {
            // A user with only a token and a login flag passes the login check, so the empty param
            // reaches the app-id check and gets code -2.
            nativeApi.postMessage(message("getLyfCode", "onCode", "{}"));
            String js = awaitJs("javascript:onCode(");
            JSONObject answer = new JSONObject(js.substring("javascript:onCode('".length(), js.length() - 2));
            assertEquals(-2, answer.getInt("code"));
            assertEquals("参数错误", answer.getString("msg"));
        } finally {
            GlobalUser.INSTANCE.loginOut();
        }
    }

    @Test
    public void pageShareTellsThePageWhenWeChatIsMissing() throws Exception {
        nativeApi.postMessage(message("share", "onShare", "{\"title\":\"春季新品\",\"linkUrl\":\"http://127.0.0.1/h5/spring.html\"}"));
        assertEquals("javascript:onShare('0')", awaitJs("javascript:onShare("));
    }

    @Test
    public void lyfCodeAfterLoginComesOnceTheUserAllowsTheApp() throws Exception {
        TestAccount account = TestAccount.signedIn();
        // The library's login: its user token is the session's.
        LoginUserInfoBean login = new LoginUserInfoBean();
        login.ut = account.session.getString("userKey");
        login.data = new LoginUserInfoBean.UserInfoDetailBean();
        login.data.id = account.session.getString("uid");
        login.data.nickname = account.session.getString("nickName");
        AccountLoginHelper.saveUserInfo(login);
        try {
            nativeApi.postMessage(message("getLyfCode", "onCode", "{\"appid\":\"mini-coupon\"}"));
            // The app is not trusted: the user is asked first, as the server's account.
            for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof GetInfoDialog); i++) {
                awaitMain(1);
            }
            GetInfoDialog consent = (GetInfoDialog) ShadowDialog.getLatestDialog();
            assertEquals(account.session.getString("nickName"), ((TextView) consent.findViewById(R.id.tv_username)).getText().toString());
            // Allowing the app lets the request finish; the answer then carries code 1 and a
            // non-empty data string.
            consent.findViewById(R.id.bt_ok).performClick();

            String js = awaitJs("javascript:onCode(");
            JSONObject answer = new JSONObject(js.substring("javascript:onCode('".length(), js.length() - 2));
            assertEquals(1, answer.getInt("code"));
            assertFalse(answer.getString("data").isEmpty());
        } finally {
            GlobalUser.INSTANCE.loginOut();
        }
    }

    @Test
    public void malformedMessagesAreIgnored() throws Exception {
        // The URL loaded before the bad messages is kept, so the test can show that none of them
        // loaded anything new.
        String before = shadowOf(page).getLastLoadedUrl();
        nativeApi.postMessage("");
        nativeApi.postMessage("{not json");
        // An empty string, text that is not JSON, and a valid envelope naming an unknown function:
        // none may answer the page or finish the activity.
        nativeApi.postMessage(message("noSuchFunction", "onX", "{}"));
        awaitMain(15);
        assertEquals(before, shadowOf(page).getLastLoadedUrl());
        assertTrue(!activity.isFinishing());
    }
}
