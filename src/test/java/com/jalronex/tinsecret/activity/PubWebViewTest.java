/*
 * Drives PubWebViewActivity under Robolectric: each test opens it with a "params" extra, checks
 * the URL its bridge web view was told to load, then plays the page's part by invoking JsBridge
 * handlers through BridgePage.call. Assertions cover the handler's reply, the activity it starts,
 * shared preferences, static fields of MainApplication and files written to storage. The open
 * helper must run before any call, because call reads the page field it sets. Several handlers
 * finish their work in the background, so tests poll with TestAccount.waitUntil before reading the
 * JavaScript the screen evaluated last or the files it saved.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jalronex.tinsecret.BridgePage;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.application.MainApplication;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The generic H5 container: the page URL it builds and the JsBridge handlers the page calls. The
 * test plays the page's side of the bridge (its yy:// signal and its queued messages).
 */
@RunWith(RobolectricTestRunner.class)
public class PubWebViewTest {

    /**
     * The activity under test; each call to open replaces it, so a test that opens twice works
     * only with the second screen afterwards.
     */
    private PubWebViewActivity screen;
    /**
     * The bridge web view inside screen, looked up again on every open so it always belongs to the
     * current screen.
     */
    private BridgeWebView page;
    /**
     * Source of callback ids; JUnit builds a new test instance per test method, so the count
     * starts at zero in each test.
     */
    private int callbacks;

    private void open(String params) {
        // The page key or full URL travels in the "params" extra, and setup() takes the activity
        // through create, start and resume before the view is read.
        screen = Robolectric.buildActivity(PubWebViewActivity.class, new Intent().putExtra("params", params)).setup().get();
        page = screen.findViewById(R.id.bridgeWebView);
        // The shadow web view only records URLs and loads nothing, so the finish callback is
        // invoked by hand with the last recorded URL, as a real load would invoke it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /** The page calls a native handler; returns the answer the bridge sends back to the page. */
    private String call(String handler, String data) throws Exception {
        // Pre-increment makes the first id "cb_1", then "cb_2" and so on, so each answer in one
        // test can be matched to its own call.
        return BridgePage.call(page, handler, data, "cb_" + (++callbacks));
    }

    @Test
    public void pageKeyOpensItsUrlWithTheSessionAppended() throws Exception {
        // The returned account holds the session whose uid and accessJwt the loaded URL must
        // carry.
        TestAccount account = TestAccount.signedIn();
        open("storeOnline");
        // The page key "storeOnline" resolves to UrlUtils.storeOnline with uid, accessJwt and
        // isNative=1 added as query parameters.
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertTrue(loaded.toString().startsWith(UrlUtils.storeOnline));
        assertEquals(account.session.getString("uid"), loaded.getQueryParameter("uid"));
        assertEquals(account.session.getString("accessJwt"), loaded.getQueryParameter("accessJwt"));
        assertEquals("1", loaded.getQueryParameter("isNative"));
        // A page opened by key hides the back bar.
        assertEquals(View.GONE, screen.findViewById(R.id.back_layout).getVisibility());

        // A full URL is loaded exactly as given, with no session added, and its navigator=1
        // parameter shows the back bar.
        open("https://a.app.qq.com/o/simple.jsp?pkg=x&navigator=1");
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkg=x&navigator=1", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_layout).getVisibility());
    }

    @Test
    public void pageLinksToAnotherHostOpenInTheBrowserWithoutTheSession() throws Exception {
        TestAccount.signedIn();
        open("storeOnline");
        String own = shadowOf(page).getLastLoadedUrl();
        // Each handler answers with its own name; a URL on another host is handed to the browser
        // through ACTION_VIEW, here with rn=1 appended and no uid or token.
        assertEquals("createNewWebView", call("createNewWebView", "{\"url\":\"https://h.example/p.html\"}"));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h.example/p.html?rn=1", browser.getDataString());

        // goToWebview also sends a foreign URL to the browser, but leaves it unchanged, without
        // rn=1.
        assertEquals("goToWebview", call("goToWebview", "{\"url\":\"https://h.example/q.html\"}"));
        assertEquals("https://h.example/q.html", shadowOf(screen).getNextStartedActivity().getDataString());
        // Neither call navigated the container itself.
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void localStorageHandlersKeepPageValuesButNeverOverwriteTheSession() throws Exception {
        TestAccount.signedIn();
        String uid = TestAccount.prefs().getString("uid", "");
        open("storeOnline");

        // The stored pairs are given as one object; the "uid" entry tries to replace the session
        // value and must be ignored.
        assertEquals("set success", call("setLocalStorage", "{\"theme\":\"dark\",\"uid\":\"999\"}"));
        // Reading takes a "keys" array and returns one object with an entry for every key asked
        // for, including ones never stored.
        JSONObject got = new JSONObject(call("getLocalStorage", "{\"keys\":[\"theme\",\"uid\",\"missing\"]}"));
        assertEquals("dark", got.getString("theme"));
        // The session uid read from preferences before the page opened is still what comes back,
        // not "999".
        assertEquals(uid, got.getString("uid"));
        // A key that was never stored reads back as an empty string rather than being left out.
        assertEquals("", got.getString("missing"));

        call("deleteLocalStorage", "{\"key\":\"theme\"}");
        // The single-"key" form of getLocalStorage is accepted too, and a deleted key reads back
        // as empty.
        assertEquals("", new JSONObject(call("getLocalStorage", "{\"key\":\"theme\"}")).getString("theme"));
    }

    @Test
    public void navigationHandlersOpenNativeScreens() throws Exception {
        open("storeOnline");
        // No sign-in is needed for the navigation handlers; goToCoinScreen starts MyCoinActivity.
        assertEquals("goToCoinScreen", call("goToCoinScreen", "{}"));
        assertEquals(MyCoinActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The "platform" field of the request is passed through unchanged as an extra of the
        // SearchActivity intent.
        assertEquals("goToSearchScreen", call("goToSearchScreen", "{\"platform\":\"tinglife\"}"));
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("tinglife", search.getStringExtra("platform"));

        // goToMe first stores "me" under checkBtn and then starts MainActivity.
        call("goToMe", "{}");
        assertEquals("me", TestAccount.prefs().getString("checkBtn", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batchImageDownloadSavesEachImageAndReportsTheFailedOnes() throws Exception {
        open("storeOnline");
        // A file the test server holds, so its download succeeds.
        String image = UrlConfig.ImgUrl + "posters/brand/brand_red.jpg";
        // Port 1 on the loopback address, which the test expects to refuse the connection, so this
        // download fails.
        String unreachable = "http://127.0.0.1:1/none.jpg";
        JSONObject request = new JSONObject().put("urls", new JSONArray().put(image).put(unreachable))
                .put("progressHandler", "onProgress").put("resultHandler", "onDone");
        // The handler replies at once; the downloads go on in the background and their result
        // reaches the page later as evaluated JavaScript naming the resultHandler.
        assertEquals("downloadImgs", call("downloadImgs", request.toString()));

        // Progress reports also evaluate JavaScript, so the wait is for a script that names
        // "onDone" and not just for any script.
        TestAccount.waitUntil(() -> shadowOf(page).getLastEvaluatedJavascript().contains("\"onDone\""));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The JSON argument sits between the first '(' and the last ')'; for a script like
        // f({"data":"[\"u\"]"}) this yields {"data":"[\"u\"]"}, whose data string parses to the
        // array ["u"].
        JSONObject result = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        // Only the unreachable URL is listed as failed; the good image is not.
        assertEquals(new JSONArray().put(unreachable).toString(), new JSONArray(result.getString("data")).toString());
        // The saved file is named after the last path segment of its URL, inside
        // FileUtils.getImageDirPath().
        File saved = new File(FileUtils.getImageDirPath(), "brand_red.jpg");
        assertTrue(saved.getPath(), saved.length() > 0);
    }

    @Test
    public void batchImageDownloadReportsAMissingImageAndKeepsNoFileOfIt() throws Exception {
        open("storeOnline");
        // A path under the same server folder that holds no file, so the server answers without an
        // image.
        String missing = UrlConfig.ImgUrl + "posters/brand/gone.jpg";
        call("downloadImgs", new JSONObject().put("urls", new JSONArray().put(missing))
                .put("progressHandler", "onProgress").put("resultHandler", "onDone").toString());

        TestAccount.waitUntil(() -> shadowOf(page).getLastEvaluatedJavascript().contains("\"onDone\""));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        JSONObject result = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        // An answer without the image counts as a failure, just like an unreachable host.
        assertEquals(new JSONArray().put(missing).toString(), new JSONArray(result.getString("data")).toString());
        // Nothing named after the failed image is left in the image folder, not even an empty
        // file.
        assertFalse(new File(FileUtils.getImageDirPath(), "gone.jpg").exists());
    }

    @Test
    public void pageKeyWithNoStoredUrlOpensItsDefaultPage() throws Exception {
        // With the stored URL removed, the page key falls back to the default in
        // UrlUtils.coinStore.
        TestAccount.prefs().edit().remove("coinStore").commit();
        open("coinStore");
        // The session is joined with "&uid=", which shows that the default URL already has a query
        // string.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(UrlUtils.coinStore + "&uid="));
    }

    @Test
    public void shareHandlersPrepareTheirWechatRequests() throws Exception {
        // Storage and camera permissions are granted before the screen opens, so the share
        // handlers run with them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        open("storeOnline");
        // The folder where the shared picture is saved before it is handed on.
        File shareDir = new File(Environment.getExternalStorageDirectory(), "shareImg");
        String picture = UrlConfig.ImgUrl + "splash/start_2.png";
        // A picture share of type "wechat" sets WECHATTYPE to "shareImg" and records "h5" under
        // callfrom.
        assertEquals("goToSharePic", call("goToSharePic", new JSONObject().put("type", "wechat").put("url", picture).toString()));
        assertEquals("shareImg", MainApplication.WECHATTYPE);
        assertEquals("h5", TestAccount.prefs().getString("callfrom", ""));
        // The picture is kept on the device for WeChat to read.
        TestAccount.waitUntil(() -> shareDir.list() != null && shareDir.list().length == 1);
        // The single file in the share folder must have content, not be an empty placeholder.
        assertTrue(shareDir.listFiles()[0].length() > 0);

        // A link share carries url, title, description and image, here sent to "moments".
        JSONObject link = new JSONObject().put("type", "moments").put("url", "https://h.example/p.html")
                .put("title", "Sale").put("description", "Today only").put("image", picture);
        // Each share kind leaves its own WECHATTYPE: "shareWebpage" for a link and "shareText" for
        // text.
        assertEquals("goToShare", call("goToShare", link.toString()));
        assertEquals("shareWebpage", MainApplication.WECHATTYPE);
        assertEquals("goToShareText", call("goToShareText", "{\"type\":\"wechat\",\"text\":\"hello\"}"));
        assertEquals("shareText", MainApplication.WECHATTYPE);
        // Only the reply is checked for the mini program request.
        assertEquals("openMinProgram", call("openMinProgram", "{\"userName\":\"gh_0001\",\"path\":\"pages/index\",\"type\":\"2\"}"));
    }

    @Test
    public void invoiceOpensThePdfScreenWhichDownloadsAndPreviewsIt() throws Exception {
        TestAccount.signedIn();
        // The shop keeps the invoice file; the page passes its address.
        byte[] pdf = "%PDF-1.4 invoice NO-1 %%EOF".getBytes(StandardCharsets.UTF_8);
        // The PDF is written to the app cache and uploaded under "invoice/"; prefixing ImgUrl to
        // the returned path gives the address the page would pass.
        File upload = new File(RuntimeEnvironment.getApplication().getCacheDir(), "invoice.pdf");
        Files.write(upload.toPath(), pdf);
        String invoice = UrlConfig.ImgUrl + TestAccount.upload(upload, "invoice/");

        open("storeOnline");
        JSONObject request = new JSONObject().put("url", invoice).put("type", "pdf").put("navigatorTitle", "电子发票")
                .put("title", "INV-1").put("orderNo", "NO-1");
        // goToInvoice starts PdfActivity, and the navigatorTitle and orderNo sent here end up in
        // its title and order number views.
        assertEquals("goToInvoice", call("goToInvoice", request.toString()));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), open.getComponent().getClassName());
        // The PDF screen is built from the exact intent the container started, so its extras are
        // the ones the handler set.
        PdfActivity pdfScreen = Robolectric.buildActivity(PdfActivity.class, open).setup().get();
        assertEquals("电子发票", ((TextView) pdfScreen.findViewById(R.id.title_text)).getText().toString());
        assertEquals("NO-1", ((TextView) pdfScreen.findViewById(R.id.orderNo_text)).getText().toString());

        // Storage permissions are granted only now, after the PDF screen is set up and just before
        // the download is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pdfScreen.findViewById(R.id.download_text).performClick();
        // The "title" field names the file: "INV-1" becomes downloadPDF/INV-1.pdf under the public
        // Pictures folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "downloadPDF/INV-1.pdf");
        // The toast is the img_download_to text followed directly by the saved path, so equality
        // means this file, and not another, was written.
        TestAccount.waitUntil(() -> (pdfScreen.getString(R.string.img_download_to) + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        // The saved bytes must equal the uploaded ones exactly.
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));

        // As on a device, Pictures lies in the external storage that the app's FileProvider shares;
        // FileProvider keeps the roots of the first test that used it in this JVM.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider's private static sCache is read by reflection; its element types are
        // unknown here, hence the wildcard map.
        java.util.Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        roots.clear();
        pdfScreen.findViewById(R.id.preview_text).performClick();
        roots.clear(); // the next test's storage folders differ
        // Preview starts a viewer with ACTION_VIEW and type application/pdf.
        Intent view = shadowOf(pdfScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.jalronex.tinsecret.fileprovider", view.getData().getAuthority());
    }

    @Test
    public void contactServiceOfAShopOpensItsCustomerServicePage() throws Exception {
        TestAccount account = TestAccount.signedIn();
        open("storeOnline");
        // mainCommercial "0" with an euid addresses the shop, and orderTitle names the product
        // being asked about.
        assertEquals("contactService",
                call("contactService", "{\"mainCommercial\":\"0\",\"euid\":\"shop-42\",\"orderTitle\":\"白瓷杯\"}"));

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(UdeskWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The customer-service activity is built from the started intent; its web view is the
        // first child of the content frame.
        UdeskWebViewActivity udesk = Robolectric.buildActivity(UdeskWebViewActivity.class, started).setup().get();
        WebView view = (WebView) ((ViewGroup) udesk.findViewById(android.R.id.content)).getChildAt(0);
        String page;
        // The shadow web view renders nothing, so the recorded URL is fetched with OkHttp to read
        // the page the service returns.
        Request get = new Request.Builder().url(shadowOf(view).getLastLoadedUrl()).build();
        // try-with-resources closes the response and its body even if reading fails.
        try (Response response = new OkHttpClient().newCall(get).execute()) {
            page = response.body().string();
        }
        // The page must name the shop id and the product, and greet the person by the session's
        // nickName followed by uid in brackets.
        assertTrue(page, page.contains("商户：shop-42") && page.contains("咨询商品：白瓷杯")
                && page.contains("您好，" + account.session.getString("nickName") + "（" + account.session.getString("uid") + "）"));
    }

    @Test
    public void homeAddressWithoutAPathStillOpensThePage() throws Exception {
        // The stored homepage is set to the bare server address with no path, and the page key
        // must still resolve to storeOnline.
        TestAccount.prefs().edit().putString("appHomepage", UrlConfig.SERVER).commit();
        open("storeOnline");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(UrlUtils.storeOnline));
    }

    @Test
    public void pageAskingForTheLocationGetsItOnlyWhenThePersonAllows() throws Exception {
        TestAccount.signedIn();
        open("storeOnline");
        // A one-element array lets the lambda record the answer; null means no answer has been
        // given yet.
        Boolean[] allowed = new Boolean[1];
        // The page's origin asks for location, and the callback keeps whatever allow value it is
        // given.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(UrlConfig.SERVER,
                (origin, allow, retain) -> allowed[0] = allow);
        // Nothing is granted or denied before the person answers the dialog.
        assertNull(allowed[0]);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effect runs on the main looper, so the looper is idled before the recorded
        // answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, allowed[0]);
    }
}
