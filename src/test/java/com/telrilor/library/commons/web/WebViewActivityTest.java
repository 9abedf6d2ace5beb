/*
 * Drives WebViewActivity and its WebViewFragment under Robolectric. Each test first opens a page
 * through JumpUtils, the same route the library uses. It then acts on the shadow WebView's
 * clients, the back key, EventBus network events or the long-press sheet, and checks the resulting
 * views and started intents. open() fills the shared fields controller, activity, fragment, page
 * and firstLoad, so a test must call it before using any of them. The static
 * CommonApplication.isNetConnected flag and the GlobalUser singleton outlive a single test, so
 * they are reset in tearDown or inside the test itself.
 */
package com.telrilor.library.commons.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.bean.user.UserBean;
import com.telrilor.library.commons.common.CommonApplication;
import com.telrilor.library.commons.event.NetWorkStateChangeEvent;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.view.dialog.SheetDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Loopback page URL; the assertions compare loaded URLs with it character for character.
     */
    private static final String PAGE = "http://127.0.0.1:8189/h5/activity.html";

    /**
     * Robolectric's application. shadowOf(app) records the activities started from it, which is
     * how each test catches the intent that JumpUtils builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebViewFragment fragment;
    private android.webkit.WebView page;
    /** What the page was loaded with before onResume ran its own pageShow script. */
    private String firstLoad;

    /** Opens the page the way the library does: JumpUtils -> ARouter -> WebViewActivity. */
    private void open(String url, String title) {
        // Nothing is launched here: Robolectric only records the intent, and
        // getNextStartedActivity on the next line takes it off that record.
        JumpUtils.toWebActivity(app, url, true, title);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).create().start();
        activity = controller.get();
        // Fails with a ClassCastException if the f_content container holds any fragment other than
        // a WebViewFragment.
        fragment = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.f_content);
        // The fragment returns a wrapper; its view is cast to the platform WebView so that
        // Robolectric's ShadowWebView can be used on it.
        page = (android.webkit.WebView) fragment.getWebView().getView();
        firstLoad = shadowOf(page).getLastLoadedUrl();
        // Finishes the lifecycle and attaches the window, so layout values such as getTop and
        // getHeight are real. Idling the main looper then runs any tasks the activity posted.
        controller.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // This static flag is shared by every test in the process, so it is put back to connected
        // after each one.
        CommonApplication.isNetConnected = true;
    }

    @Test
    public void opensTheLinkWithTheAppUserAgentAndShowsThePageTitle() {
        open(PAGE, "活动");

        assertEquals(PAGE, firstLoad);
        String ua = page.getSettings().getUserAgentString();
        // The user agent is also the failure message, so a mismatch prints it in full. It must
        // contain a block opened with --[{ and end with }]--, with the clienttype field set to 2
        // inside.
        assertTrue(ua, ua.contains("--[{") && ua.contains("\"clienttype\":\"2\"") && ua.endsWith("}]--"));
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("活动", title.getText().toString());
        // the bar grows by the status bar's height, so its buttons and title show whole below it
        View bar = activity.findViewById(R.id.rl_title);
        View back = activity.findViewById(R.id.iv_webview_back);
        // The bar's top padding must be positive, the title must sit at or below that padding, and
        // the back button must end inside the bar's height.
        assertTrue(bar.getPaddingTop() > 0 && title.getTop() >= bar.getPaddingTop() && back.getBottom() <= bar.getHeight());

        // Simulates the loaded document reporting its own title; the bar then shows that title in
        // place of the one passed in the intent.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "会场首页");
        assertEquals("会场首页", title.getText().toString());

        // no page history: back closes the screen
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkOpenedOnTheOpenScreenReplacesItsPage() {
        open(PAGE, "活动");
        String next = "http://127.0.0.1:8189/h5/next.html";
        JumpUtils.toWebActivity(app, next, true, "下一页");
        // Delivers the second intent to the same, already running activity instead of building a
        // new one.
        controller.newIntent(shadowOf(app).getNextStartedActivity());

        // Looked up again because the fragment field still refers to the fragment that open()
        // found.
        WebViewFragment shown = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.f_content);
        assertEquals(next, shadowOf((android.webkit.WebView) shown.getWebView().getView()).getLastLoadedUrl());
        // the old page is gone and its web view destroyed, not left running under the new one
        assertFalse(fragment.isAdded());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void appLinksInsideThePageAreRoutedAndPhoneLinksDial() {
        open(PAGE, null);
        ShadowWebView shadow = shadowOf(page);

        // A true result means the web view does not load the link itself; instead the screen
        // starts a VIEW intent carrying the tel: URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        String video = "http://127.0.0.1:8189/v/clip.mp4";
        // The body query holds JSON, left unencoded. Its videoUrl field comes out as the VIDEOURL
        // extra of the next started activity.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "tinsecretapp://videodetail?body={\"videoUrl\":\"" + video + "\"}");
        assertEquals(video, shadowOf(app).getNextStartedActivity().getStringExtra("VIDEOURL"));

        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "tinsecretapp://goback");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsTheRetryViewUntilTheNetworkReturns() {
        open(PAGE, "活动");
        View refresh = activity.findViewById(R.id.sr_web_refresh);
        assertNotNull(refresh);

        // Reports a failed main-page load. The refresh layout leaves the view tree, so its parent
        // becomes null.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_INTERNET_DISCONNECTED", PAGE);
        assertNull(refresh.getParent());

        // the network comes back: CommonActivity hands it to the fragment, which reloads
        page.loadUrl("about:blank");
        CommonApplication.isNetConnected = true;
        EventBus.getDefault().post(new NetWorkStateChangeEvent(NetWorkStateChangeEvent.NetWorkAvailable));
        // Runs the work that the event queued on the main looper before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(refresh.getParent());
        // The same refresh view instance must return, not a newly inflated one with the same id.
        assertSame(refresh, activity.findViewById(R.id.sr_web_refresh));
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void longPressedImageOffersSavingAndForLoggedInUsersSharing() {
        open(PAGE, "活动");
        // An empty image URL shows no dialog at all. Robolectric clears the latest-dialog record
        // between tests, so null here means nothing was shown.
        fragment.savePicDialog("");
        assertNull(ShadowDialog.getLatestDialog());

        // Logged out, the sheet offers a single row.
        GlobalUser.INSTANCE.loginOut();
        fragment.savePicDialog("http://127.0.0.1:8189/resource/a.png");
        assertEquals(1, sheetRows().getChildCount());

        UserBean user = new UserBean();
        user.setUt("ut-1");
        user.setLoginState(true);
        // A user with a ut and loginState true counts as logged in when the sheet is built.
        GlobalUser.INSTANCE.updateUser(user);
        fragment.savePicDialog("http://127.0.0.1:8189/resource/a.png");
        // Logs out straight after building the sheet, so the user does not leak into later tests.
        // The sheet already shown keeps the rows it was built with.
        GlobalUser.INSTANCE.loginOut();
        ViewGroup rows = sheetRows();
        // three items and the two dividers between them
        assertEquals(5, rows.getChildCount());
        assertEquals("保存到手机", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("转发给好友", ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals("收藏", ((TextView) rows.getChildAt(4)).getText().toString());
    }

    /**
     * Takes the newest dialog Robolectric recorded, casts it to SheetDialog, requires it to be
     * showing and returns its row container.
     */
    private static ViewGroup sheetRows() {
        SheetDialog sheet = (SheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.findViewById(R.id.layContainer);
    }

    @Test
    public void lostNetworkShowsTheOverlay() {
        open(PAGE, "活动");
        // The overlay view is read straight from the activity's netWork field; it starts out
        // hidden.
        assertEquals(View.GONE, activity.netWork.getVisibility());
        // Only the event is posted here; the static connection flag is left as it is.
        EventBus.getDefault().post(new NetWorkStateChangeEvent(NetWorkStateChangeEvent.NetWorkLoss));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.netWork.getVisibility());
    }
}
