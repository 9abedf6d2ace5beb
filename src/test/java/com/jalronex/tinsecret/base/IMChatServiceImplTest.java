/*
 * Checks the routes by which the library's web page, video player and menu reach the app's chat.
 * Covered are forwarding a picture or a video to a chat session, saving a picture as a favourite
 * sticker while a video is refused, the toasts shown when chat cannot serve, joining and opening a
 * store group from page script, and opening the message tab. Accounts, the chat login, waits and
 * B's plain socket.io client come from ChatTestBase. chattingWithB sets up the conversation and
 * returns the list of messages B receives. The library's own user is logged in through LiveHelp
 * and logged out after each test.
 */
package com.jalronex.tinsecret.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Ack;
import com.jalronex.tinsecret.LiveHelp;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.activity.ChatActivity;
import com.jalronex.tinsecret.chat.activity.SessionSelectActivity;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.utils.OssUtils;
import com.jalronex.tinsecret.fragment.MessageFragment;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.commons.web.WebViewActivity;
import com.telrilor.library.commons.web.WebViewFragment;
import com.telrilor.library.video.CommonMediaActivity;
import com.telrilor.library.view.webview.JavaToH5Api;
import com.telrilor.library.view.webview.X5WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The library's screens hand forwarding, favourites, the message tab and group pages to the app's
 * chat through "/app/IMChatServiceImpl".
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatServiceImplTest extends ChatTestBase {

    /**
     * An image URL on the server's resource host, used as the long-pressed picture and as the
     * favourite sticker's key.
     */
    private static final String PICTURE = UrlConfig.ImgUrl + "splash/start_2.png";

    @After
    public void signOut() {
        // GlobalUser is a single shared instance, so signing out here keeps the next test from
        // starting as this test's user.
        GlobalUser.INSTANCE.loginOut();
    }

    /** A in the chat with B, who wrote to A before; B's socket is the peer. The library knows A. */
    private List<Object> chattingWithB(long[] a, long[] b) throws Exception {
        // B writes first so that A, once logged in, has a P2P session with B; the wait below
        // checks that session exists, giving the forward screen a row to pick.
        peer = peerSocket(b[0]);
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "hello").put("mType", 1).put("me", 1).put("version", 1), (Ack) args -> { });
        loginAndOpenChat(a[0], "A");
        waitFor(() -> Session.findBySessionServerIdAndChatType(b[0], ChatType.P2P.getType()) != null);
        LiveHelp.login(String.valueOf(a[0]), "A", "t", String.valueOf(a[0]), String.valueOf(a[0]));
        // Listening starts only after this setup, so the list holds just the messages that reach B
        // from here on.
        return newMessages(peer);
    }

    private WebViewActivity openPage() {
        JumpUtils.toWebActivity(app, UrlConfig.SERVER + "/h5/activity.html", true, "活动");
        // The router's intent is read from the application's shadow and used to build the
        // WebViewActivity.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Long-presses a picture on the page and taps that row of the sheet. */
    private static void onPicture(WebViewActivity web, String picture, String row) {
        // The page lives in the WebViewFragment at f_content; getWebView().getView() gives the
        // WebView that the shadow controls.
        WebViewFragment fragment = (WebViewFragment) web.getSupportFragmentManager().findFragmentById(R.id.f_content);
        WebView page = (WebView) fragment.getWebView().getView();
        // The shadow's hit test reports an image at the given URL, so the long-press listener
        // opens the picture sheet as it would for a real press on an image.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture));
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        tap(row);
    }

    /** Taps the row of the open sheet that reads so. */
    private static void tap(String row) {
        // Rows are the TextView children of layContainer in the newest dialog. The first whose
        // text equals row is clicked, and a missing row fails the test.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.layContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView && row.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + row);
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // Runs the main looper until the activity starts something, then returns that intent.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The forward screen, sending to the first session it lists; the peer's message body. */
    private static JSONObject forwardToFirstSession(Intent forward, List<Object> peerGot) throws Exception {
        assertEquals(SessionSelectActivity.class.getName(), forward.getComponent().getClassName());
        SessionSelectActivity select = Robolectric.buildActivity(SessionSelectActivity.class, forward).setup().get();
        RecyclerView sessions = select.findViewById(R.id.cvSession);
        // The session list fills after setup, so the wait keeps laying it out until a row's root
        // view exists. That first row is clicked, and the dialog's tvOk confirms the choice.
        waitFor(() -> row(sessions, R.id.root) != null);
        row(sessions, R.id.root).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        // The peer list stays empty until B receives the forward, so its first entry is that
        // message, and msgBody carries its type and content.
        waitFor(() -> !peerGot.isEmpty());
        return ((JSONObject) peerGot.get(0)).getJSONObject("msgBody");
    }

    /**
     * Forwards the page picture to B. The message must have mType 2. The file named in its msg
     * JSON must match, byte for byte, both the local temp file and the upload fetched from
     * IMAGE_DIR.
     */
    @Test
    public void pictureOfAPageIsForwardedToAFriend() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        List<Object> peerGot = chattingWithB(a, b);
        WebViewActivity web = openPage();

        onPicture(web, PICTURE, "转发给好友");

        JSONObject body = forwardToFirstSession(nextStarted(web), peerGot);
        assertEquals(2, body.getInt("mType"));
        String fileName = new JSONObject(body.getString("msg")).getString("fileName");
        assertArrayEquals(Files.readAllBytes(new File(ImageAttachment.getWritableTempPath(fileName)).toPath()),
                fetch(UrlConfig.ImgUrl + OssUtils.IMAGE_DIR + fileName));
    }

    /**
     * Uploads a clip with PUT to a per-account URL, opens the player on it and forwards it. B must
     * receive mType 4, and the named file under VIDEO_DIR must hold the uploaded bytes.
     */
    @Test
    public void videoOfThePlayerIsForwardedToAFriend() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        List<Object> peerGot = chattingWithB(a, b);
        // The bytes carry A's id, so the comparison below cannot match a clip stored for another
        // account.
        byte[] clip = ("clip of " + a[0]).getBytes("UTF-8");
        String video = UrlConfig.ImgUrl + "videos/" + a[0] + ".mp4";
        // The response is closed at once; only the bytes stored on the server matter.
        new OkHttpClient().newCall(new Request.Builder().url(video)
                .put(RequestBody.create(MediaType.parse("video/mp4"), clip)).build()).execute().close();
        // MediaInfo(10000, 0) gives the shadow player a 10000 ms duration and no preparation delay
        // for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Acquiring a client for this authority brings up the provider registered for it before
        // the player starts.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.liulishuo.okdownload");
        // a device has room for the download; Robolectric's StatFs reports none free
        ShadowStatFs.registerStats("/", 1 << 16, 1 << 16, 1 << 16);
        JumpUtils.toWebActivity(app, video);
        CommonMediaActivity player = Robolectric.buildActivity(CommonMediaActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // A long press on the player container opens the same sheet as on a web picture, and tap
        // picks the row.
        player.findViewById(R.id.container).performLongClick();
        tap("转发给好友");

        JSONObject body = forwardToFirstSession(nextStarted(player), peerGot);
        assertEquals(4, body.getInt("mType"));
        String fileName = new JSONObject(body.getString("msg")).getString("fileName");
        assertArrayEquals(clip, fetch(UrlConfig.ImgUrl + OssUtils.VIDEO_DIR + fileName));
    }

    /**
     * A favourite from a page picture must show its toast and store a Sticker under
     * FAVORITE_CATEGORY_ID, keyed by the picture URL. The same row on the video player must show a
     * different toast instead.
     */
    @Test
    public void pictureGoesToTheFavouriteStickersAndAVideoIsRefused() throws Exception {
        long[] a = register("A");
        loginAndOpenChat(a[0], "A");
        LiveHelp.login(String.valueOf(a[0]), "A", "t", String.valueOf(a[0]), String.valueOf(a[0]));

        onPicture(openPage(), PICTURE, "收藏");

        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Sticker.isExists(StickerManager.FAVORITE_CATEGORY_ID, PICTURE));
        // This video is never uploaded; only the toast the favourite row gives on it is checked.
        String video = UrlConfig.ImgUrl + "videos/none.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        JumpUtils.toWebActivity(app, video);
        CommonMediaActivity player = Robolectric.buildActivity(CommonMediaActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.container).performLongClick();
        tap("收藏");
        waitFor(() -> "视频不能添加到表情".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With no chat login, the forward row shows one toast. After a plain login, the favourite row
     * shows another. The final null check covers both taps, since an activity started by either
     * would still be queued.
     */
    @Test
    public void chatThatCantServeTellsThePersonWhy() throws Exception {
        long[] a = register("A");
        LiveHelp.login(String.valueOf(a[0]), "A", "t", String.valueOf(a[0]), String.valueOf(a[0]));
        WebViewActivity web = openPage();

        onPicture(web, PICTURE, "转发给好友");
        waitFor(() -> "未连接".equals(ShadowToast.getTextOfLatestToast()));

        // login sends only the Login event and no ChatOpen, unlike loginAndOpenChat.
        login(a[0], "A");
        onPicture(web, PICTURE, "收藏");
        waitFor(() -> "聊天功能已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(web).getNextStartedActivity());
    }

    /**
     * Creates a group owned by one account, with C as a member, then page script asks to add A.
     * The app must open ChatActivity for that group as a GROUP session, and the server's group
     * users must include A. A second message, jumpIMGroup, must open the same group.
     */
    @Test
    public void pageJoinsAndOpensTheStoresGroup() throws Exception {
        long[] a = register("A");
        long[] owner = register("店主");
        long[] c = register("C");
        // postNewGroup answers with JSON whose data field is the new group's id.
        long groupId = new JSONObject(ImApi.postNewGroup("门店群", Arrays.asList(String.valueOf(c[0])), owner[0])
                .execute().body().string()).getLong("data");
        loginAndOpenChat(a[0], "A");
        WebViewActivity web = openPage();
        WebView page = (WebView) ((WebViewFragment) web.getSupportFragmentManager().findFragmentById(R.id.f_content)).getWebView().getView();
        // The object registered as the page's JavaScript interface under JS_INTERFACE_NAME is what
        // page script calls. postMessage takes a JSON string with function and param, and param is
        // itself a JSON string.
        JavaToH5Api nativeApi = (JavaToH5Api) shadowOf(page).getJavascriptInterface(X5WebView.JS_INTERFACE_NAME);

        nativeApi.postMessage(new JSONObject().put("function", "add_member_ingroup")
                .put("param", new JSONObject().put("storeGroupID", String.valueOf(groupId)).toString()).toString());

        Intent chat = nextStarted(web);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getLongExtra("sessionServerId", 0));
        assertEquals(ChatType.GROUP.getType(), chat.getIntExtra("chatType", 0));
        JSONArray users = new JSONObject(ImApi.getGroupByGroupId(groupId).execute().body().string())
                .getJSONObject("data").getJSONArray("groupUsers");
        // Matches A's id as the number value of a userId key in the serialised array.
        assertTrue(users.toString(), users.toString().contains("\"userId\":" + a[0]));

        nativeApi.postMessage(new JSONObject().put("function", "jumpIMGroup")
                .put("param", new JSONObject().put("groupid", String.valueOf(groupId)).toString()).toString());
        assertEquals(groupId, nextStarted(web).getLongExtra("sessionServerId", 0));
    }

    /**
     * The message row of the page's pop-up menu must start MainActivity. Delivering that intent to
     * the running main screen must leave a MessageFragment added and visible; the loop keeps the
     * last one the screen holds.
     */
    @Test
    public void messagesOfTheMenuOpenTheMessageTab() throws Exception {
        TestAccount.signedIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WebViewActivity web = openPage();

        web.showPop();
        // showPop opens a PopupWindow, and the application shadow's latest popup gives access to
        // its content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_message).performClick();

        Intent back = nextStarted(web);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The intent goes to the screen already set up through pause, newIntent and resume, rather
        // than to a new activity.
        main.pause().newIntent(back).resume();
        Fragment messages = null;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            messages = fragment instanceof MessageFragment ? fragment : messages;
        }
        assertTrue(messages != null && messages.isAdded() && !messages.isHidden());
    }
}
