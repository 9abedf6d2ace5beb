package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.udesk.UdeskWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The generic H5 container: the page URL it builds and the JsBridge handlers the page calls. The
 * test plays the page's side of the bridge (its yy:// signal and its queued messages).
 */
@RunWith(RobolectricTestRunner.class)
public class PubWebViewTest {

    private PubWebViewActivity screen;
    private BridgeWebView page;
    private int callbacks;

    private void open(String params) {
        screen = Robolectric.buildActivity(PubWebViewActivity.class, new Intent().putExtra("params", params)).setup().get();
        page = screen.findViewById(R.id.bridgeWebView);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /** The page calls a native handler; returns the answer the bridge sends back to the page. */
    private String call(String handler, String data) throws Exception {
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "yy://__QUEUE_MESSAGE__/");
        String id = "cb_" + (++callbacks);
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id);
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(new JSONArray().put(message).toString()));
        ShadowLooper.idleMainLooper();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        JSONObject answer = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals(id, answer.getString("responseId"));
        return answer.optString("responseData", null);
    }

    @Test
    public void pageKeyOpensItsUrlWithTheSessionAppended() throws Exception {
        TestAccount account = TestAccount.signedIn();
        open("storeOnline");
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertTrue(loaded.toString().startsWith(UrlUtils.storeOnline));
        assertEquals(account.session.getString("uid"), loaded.getQueryParameter("uid"));
        assertEquals(account.session.getString("accessJwt"), loaded.getQueryParameter("accessJwt"));
        assertEquals("1", loaded.getQueryParameter("isNative"));
        assertEquals(View.GONE, screen.findViewById(R.id.back_layout).getVisibility());

        open("https://a.app.qq.com/o/simple.jsp?pkg=x&navigator=1");
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkg=x&navigator=1", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_layout).getVisibility());
    }

    @Test
    public void localStorageHandlersKeepPageValuesButNeverOverwriteTheSession() throws Exception {
        TestAccount.signedIn();
        String uid = TestAccount.prefs().getString("uid", "");
        open("storeOnline");

        assertEquals("set success", call("setLocalStorage", "{\"theme\":\"dark\",\"uid\":\"999\"}"));
        JSONObject got = new JSONObject(call("getLocalStorage", "{\"keys\":[\"theme\",\"uid\",\"missing\"]}"));
        assertEquals("dark", got.getString("theme"));
        assertEquals(uid, got.getString("uid"));
        assertEquals("", got.getString("missing"));

        call("deleteLocalStorage", "{\"key\":\"theme\"}");
        assertEquals("", new JSONObject(call("getLocalStorage", "{\"key\":\"theme\"}")).getString("theme"));
    }

    @Test
    public void navigationHandlersOpenNativeScreens() throws Exception {
        open("storeOnline");
        assertEquals("goToCoinScreen", call("goToCoinScreen", "{}"));
        assertEquals(MyCoinActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        assertEquals("goToSearchScreen", call("goToSearchScreen", "{\"platform\":\"tinglife\"}"));
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("tinglife", search.getStringExtra("platform"));

        call("goToMe", "{}");
        assertEquals("me", TestAccount.prefs().getString("checkBtn", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batchImageDownloadSavesEachImageAndReportsTheFailedOnes() throws Exception {
        open("storeOnline");
        String image = UrlConfig.ImgUrl + "posters/brand/brand_red.jpg";
        String unreachable = "http://127.0.0.1:1/none.jpg";
        JSONObject request = new JSONObject().put("urls", new JSONArray().put(image).put(unreachable))
                .put("progressHandler", "onProgress").put("resultHandler", "onDone");
        assertEquals("downloadImgs", call("downloadImgs", request.toString()));

        TestAccount.waitUntil(() -> shadowOf(page).getLastEvaluatedJavascript().contains("\"onDone\""));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        JSONObject result = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals(new JSONArray().put(unreachable).toString(), new JSONArray(result.getString("data")).toString());
        File saved = new File(FileUtils.getImageDirPath(), "brand_red.jpg");
        assertTrue(saved.getPath(), saved.length() > 0);
    }

    @Test
    public void contactServiceOfAShopOpensItsCustomerServicePage() throws Exception {
        TestAccount account = TestAccount.signedIn();
        open("storeOnline");
        assertEquals("contactService",
                call("contactService", "{\"mainCommercial\":\"0\",\"euid\":\"shop-42\",\"orderTitle\":\"白瓷杯\"}"));

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(UdeskWebViewActivity.class.getName(), started.getComponent().getClassName());
        UdeskWebViewActivity udesk = Robolectric.buildActivity(UdeskWebViewActivity.class, started).setup().get();
        WebView view = (WebView) ((ViewGroup) udesk.findViewById(android.R.id.content)).getChildAt(0);
        String page;
        Request get = new Request.Builder().url(shadowOf(view).getLastLoadedUrl()).build();
        try (Response response = new OkHttpClient().newCall(get).execute()) {
            page = response.body().string();
        }
        assertTrue(page, page.contains("商户：shop-42") && page.contains("咨询商品：白瓷杯")
                && page.contains("您好，" + account.session.getString("nickName") + "（" + account.session.getString("uid") + "）"));
    }
}
