/*
 * Robolectric tests of MallWebviewActivity, driven through its jsbridge page. open builds the
 * screen with a plain Activity set as MainApplication.activity, keeps the BridgeWebView in page
 * and fires onPageFinished by hand so the bridge is ready. call then delivers a handler message
 * the way the page script would, through BridgePage.send. The first test checks the session query
 * parameters and the alipay, downloadImg, goToWebview and goBack handlers. The second checks that
 * the community type keeps its URL unchanged and that pull to refresh works.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jalronex.tinsecret.BridgePage;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.UrlConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The older mall H5 container: the page URL it builds and the handlers its page calls. */
@RunWith(RobolectricTestRunner.class)
public class MallWebviewTest {

    /**
     * Set by open and used by every call and assert that follows, so open must run first in each
     * test.
     */
    private MallWebviewActivity screen;
    private BridgeWebView page;

    private void open(Intent intent) {
        // The main screen whose looper delivers payment answers.
        MainApplication.activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = Robolectric.buildActivity(MallWebviewActivity.class, intent).setup().get();
        page = screen.findViewById(R.id.bridgeWebView);
        // Robolectric only records loadUrl, so the finished event is raised here for the URL last
        // loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /** The page calls a native handler (its yy:// signal, then its queued message). */
    private void call(String handler, JSONObject data) throws Exception {
        // The callback id is cb_ plus the handler name, so each handler's answer stays distinct.
        BridgePage.send(page, handler, data.toString(), "cb_" + handler);
    }

    @Test
    public void mallPageGetsTheSessionAndItsHandlersPayDownloadAndNavigate() throws Exception {
        TestAccount account = TestAccount.signedIn();
        open(new Intent().putExtra("url", "https://h.example/mall.html"));
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/mall.html", loaded.getPath());
        assertEquals(account.session.getString("uid"), loaded.getQueryParameter("uid"));
        assertEquals(account.session.getString("accountToken"), loaded.getQueryParameter("accountToken"));
        assertEquals("1", loaded.getQueryParameter("isNative"));
        // With no isPull extra, the swipe_refresh layout stays disabled.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh)).isEnabled());

        // Alipay answers unpaid: the page's buyer is told the payment failed.
        call("alipay", new JSONObject().put("payload", "app_id=2021000000000000&biz_content={\"out_trade_no\":\"M-1\"}"));
        TestAccount.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        call("downloadImg", new JSONObject().put("url", UrlConfig.ImgUrl + "splash/start_1.png"));
        String prefix = "图片下载到: " + Environment.getExternalStorageDirectory().getPath() + "/TSTImg/";
        // The toast names the saved file under TSTImg on external storage; the next line strips
        // the prefix and checks that the file is not empty.
        TestAccount.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(prefix));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("图片下载到: ".length())).length() > 0);

        call("goToWebview", new JSONObject().put("url", "https://h.example/next.html"));
        assertEquals("https://h.example/next.html", shadowOf(page).getLastLoadedUrl());
        call("goToWebview", new JSONObject().put("url", "https://other.example/p.html"));
        // A URL on another host leaves the page as it was and is handed to a started intent as its
        // data instead.
        assertEquals("https://h.example/next.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://other.example/p.html", shadowOf(screen).getNextStartedActivity().getDataString());

        call("goBack", new JSONObject());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void communityPageKeepsItsUrlAndPullRefreshesThePage() {
        open(new Intent().putExtra("url", "https://h.example/topic.html").putExtra("type", "community").putExtra("isPull", "1"));
        assertEquals("https://h.example/topic.html", shadowOf(page).getLastLoadedUrl());
        SwipeRefreshLayout pull = screen.findViewById(R.id.swipe_refresh);
        assertTrue(pull.isEnabled());

        screen.onRefresh();
        // Advances the looper two seconds so the delayed end of the refresh runs before the
        // asserts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"handlerName\":\"pullRefresh\""));
        assertEquals("刷新结束", ShadowToast.getTextOfLatestToast());
    }
}
