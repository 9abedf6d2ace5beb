/*
 * Follows the screens that a chat message's menus lead to and checks what each one sends, shows or
 * starts. Messages come from a second account that is connected as a raw socket peer, or they are
 * built directly as IMessage objects. Where the app would start another screen, each test reads
 * the started intent from the Robolectric shadow and builds that activity itself; results between
 * activities are passed back by hand. Server side effects are checked through what the peer socket
 * receives or through pages fetched from the server.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Ack;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.adapter.ChatAdapter;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.utils.StorageType;
import com.jalronex.tinsecret.chat.sdk.utils.StorageUtils;
import com.jalronex.tinsecret.chat.utils.OssUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a message row's menus open: report (ChatComplaintActivity), forward (SessionSelectActivity,
 * to a recent session or on through the contacts to a lineal relative), a file's preview, which
 * downloads and opens it (FilePreviewActivity), and the chat's web pages (ChatWebViewActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest extends ChatTestBase {

    @Test
    public void reportedMessageReachesTheServer() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // The message comes from a real conversation, so it has the fields the chat screen itself
        // gives a row, not ones built by hand.
        IMessage received = receivedInConversation(a[0], b[0], "快来买");
        Intent report = new Intent(app, ChatComplaintActivity.class).putExtra(ChatComplaintActivity.MSG_ID, received);
        ChatComplaintActivity complaint = Robolectric.buildActivity(ChatComplaintActivity.class, report).setup().get();
        // One row means the reported message is shown before the reason is typed and the report is
        // sent.
        waitFor(() -> ((RecyclerView) complaint.findViewById(R.id.cvMessage)).getAdapter().getItemCount() == 1);

        ((EditText) complaint.findViewById(R.id.et_complaint_content)).setText("广告");
        complaint.findViewById(R.id.btnConfirm).performClick();

        // The screen closing is the sign that the report went through; the toast text is checked
        // only after that.
        waitFor(complaint::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        complaint.findViewById(R.id.tv_tips).performClick();
        Intent tips = shadowOf(complaint).getNextStartedActivity();
        assertEquals(ChatWebViewActivity.class.getName(), tips.getComponent().getClassName());
        // The tips page is opened with its more menu hidden; the web page test below expects that
        // menu to show by default.
        assertTrue(tips.getBooleanExtra("hideMoreMenu", false));
        String loaded = loadedUrl(Robolectric.buildActivity(ChatWebViewActivity.class, tips).setup().get());
        assertEquals(ImApi.getComplaintTips(), loaded);
        // The address alone could still be wrong, so the page is also fetched and its heading
        // checked.
        assertTrue(new String(fetch(loaded), "UTF-8").contains("<h3>投诉须知</h3>"));
    }

    @Test
    public void reportedMessageIsListedOnceOnTheMainThreadAcrossResumes() throws Exception {
        // The message is built by outgoing, and the controller stops after start so that the
        // observer below is attached before the first resume.
        Intent report = new Intent(app, ChatComplaintActivity.class).putExtra(ChatComplaintActivity.MSG_ID, outgoing(1, "快来买"));
        ActivityController<ChatComplaintActivity> controller = Robolectric.buildActivity(ChatComplaintActivity.class, report).create().start();
        final RecyclerView list = controller.get().findViewById(R.id.cvMessage);
        final List<Thread> insertedOn = new CopyOnWriteArrayList<>();
        // Every insertion is recorded together with the thread it ran on.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertedOn.add(Thread.currentThread());
            }
        });

        // Two resumes with a pause between them: a screen that loads its list on each resume would
        // insert the row twice.
        controller.resume().pause().resume().visible();

        waitFor(() -> !insertedOn.isEmpty());
        // The whole list must equal exactly one entry, the main looper's thread, which checks both
        // that there was one insertion and where it ran.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), insertedOn);
        assertEquals(1, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void forwardedTextReachesTheChosenSession() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // B wrote to A before: B is a friend with a session on A's side once A is online.
        peer = peerSocket(b[0]);
        final List<Object> acks = new CopyOnWriteArrayList<>();
        // B sends while A is offline, so A only sees B as a friend with a session after logging
        // in.
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "hello").put("mType", 1).put("me", 1).put("version", 1), (Ack) args -> acks.add(args));
        waitFor(() -> !acks.isEmpty());
        loginAndOpenChat(a[0], "A");
        // The session picker needs both the contact and the P2P session for B, so both are waited
        // for before it is built.
        waitFor(() -> Contact.findByUserId(b[0]) != null && Session.findBySessionServerIdAndChatType(b[0], ChatType.P2P.getType()) != null);
        // The peer's incoming messages are collected from this point on, before anything is
        // forwarded.
        final List<Object> peerGot = newMessages(peer);
        Intent forward = new Intent(app, SessionSelectActivity.class)
                .putExtra(SessionSelectActivity.MSG_TYPE, 1).putExtra(SessionSelectActivity.MSG_CONTENT, "转给你看");
        SessionSelectActivity select = Robolectric.buildActivity(SessionSelectActivity.class, forward).setup().get();
        RecyclerView sessions = select.findViewById(R.id.cvSession);
        waitFor(() -> row(sessions, R.id.root) != null);

        // The first session row is the only one here: B's.
        row(sessions, R.id.root).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("转给你看", ((TextView) confirm.findViewById(R.id.tvContent)).getText().toString());
        confirm.findViewById(R.id.tvOk).performClick();

        // Unlike the lineal test below, the picker closes immediately on confirm, before the peer
        // has the message.
        assertTrue(select.isFinishing());
        waitFor(() -> !peerGot.isEmpty());
        JSONObject body = ((JSONObject) peerGot.get(0)).getJSONObject("msgBody");
        assertEquals("转给你看", body.getString("msg"));
        // The forward is sent as A, not as B, the message's first sender.
        assertEquals(a[0], body.getLong("from"));
    }

    @Test
    public void forwardedTextReachesALinealRelativeThroughTheContactList() throws Exception {
        TestAccount user = TestAccount.signedIn();
        TestAccount relative = TestAccount.signedIn();
        // The relative binds with the user's discount code and password, which makes the user and
        // the relative lineal relatives of each other.
        TestAccount.post(UrlUtils.Bind_Discount, "accessJwt", relative.session.getString("accessJwt"),
                "code", user.session.getString("discountCode"), "password", user.password);
        long a = Long.parseLong(user.session.getString("uid"));
        peer = peerSocket(Long.parseLong(relative.session.getString("uid")));
        final List<Object> peerGot = newMessages(peer);
        loginAndOpenChat(a, "A");
        // Contacts are queried by userId ascending, ten at most; exactly one lineal relative or
        // parent must have reached the local database before the picker is built.
        waitFor(() -> Contact.queryLinealAndParent("userId asc ", 10).size() == 1);
        Intent forward = new Intent(app, SessionSelectActivity.class)
                .putExtra(SessionSelectActivity.MSG_TYPE, 1).putExtra(SessionSelectActivity.MSG_CONTENT, "转给你看");
        SessionSelectActivity select = Robolectric.buildActivity(SessionSelectActivity.class, forward).setup().get();
        RecyclerView sessions = select.findViewById(R.id.cvSession);
        waitFor(() -> row(sessions, R.id.llContacts) != null);
        row(sessions, R.id.llContacts).performClick();
        // Each step down the tree is started for a result, so the result can climb back up the
        // screens when the forward is done.
        ShadowActivity.IntentForResult toContacts = shadowOf(select).getNextStartedActivityForResult();
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, toContacts.intent).setup().get();
        RecyclerView friends = contacts.findViewById(R.id.rvContacts);
        waitFor(() -> row(friends, R.id.llLinealRelative) != null);
        row(friends, R.id.llLinealRelative).performClick();
        ShadowActivity.IntentForResult toLineal = shadowOf(contacts).getNextStartedActivityForResult();
        LinealRelativeListActivity lineal = Robolectric.buildActivity(LinealRelativeListActivity.class, toLineal.intent).setup().get();
        RecyclerView relatives = lineal.findViewById(R.id.rvContacts);
        waitFor(() -> row(relatives, R.id.root) != null);

        row(relatives, R.id.root).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();

        waitFor(() -> !peerGot.isEmpty());
        assertEquals("转给你看", ((JSONObject) peerGot.get(0)).getJSONObject("msgBody").getString("msg"));
        // The done forward closes the relatives list, the contact list and the session picker.
        assertEquals(Activity.RESULT_OK, shadowOf(lineal).getResultCode());
        // Robolectric does not pass results between activities, so each result is handed back by
        // hand, inner screen first.
        shadowOf(contacts).receiveResult(toLineal.intent, Activity.RESULT_OK, null);
        assertTrue(contacts.isFinishing());
        // The contact list's own result code is passed on, so the picker closes only if the
        // contact list reported success.
        shadowOf(select).receiveResult(toContacts.intent, shadowOf(contacts).getResultCode(), null);
        assertTrue(select.isFinishing());
    }

    @Test
    public void fileMessageIsDownloadedThenOpensInAnotherApp() throws Exception {
        // The sender's file, stored through the app's own upload.
        String remote = System.currentTimeMillis() + ".pdf";
        // The file name is the current time in milliseconds, so the remote name does not clash
        // with earlier runs.
        File sent = new File(app.getCacheDir(), remote);
        try (FileOutputStream out = new FileOutputStream(sent)) {
            // The eight ASCII characters are eight bytes in UTF-8, which is the size checked
            // remotely, in the message and after download.
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        new OssUtils(app).uploadFileMsg(sent, remote, null);
        waitFor(() -> {
            try {
                // Upload is asynchronous: the file is polled until it has all eight bytes; an
                // AssertionError from fetch counts as not there yet.
                return fetch(ImApi.sourceUrl + OssUtils.FILE_DIR + remote).length == 8;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        IMessage message = new IMessage();
        // Message type 6 with a JSON body of name, extension, remote name and size is what the
        // preview screen is given here.
        message.setmType(6);
        message.setContent(new JSONObject().put("name", "周报").put("ext", "pdf").put("remote", remote).put("size", 8).toString());
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class,
                new Intent().putExtra("message", message)).setup().get();
        assertEquals("周报", ((TextView) preview.findViewById(R.id.tvName)).getText().toString());
        TextView open = preview.findViewById(R.id.btnOpen);
        assertEquals(app.getString(R.string.str_download), open.getText().toString());

        open.performClick();
        // The same button changes from download to open once the file is local; its text is the
        // sign that the download finished.
        waitFor(() -> open.getVisibility() == View.VISIBLE && "用其他应用打开".equals(open.getText().toString()));
        // The local copy is named from name and extension, here 周报 plus .pdf, and must hold all
        // eight bytes.
        assertEquals(8, new File(StorageUtils.getWritePath("周报.pdf", StorageType.TYPE_FILE)).length());
        open.performClick();

        Intent view = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The URI itself is the failure message, so a wrong address shows in the test output.
        assertTrue(view.getData().toString(), view.getData().toString().endsWith(".pdf"));
    }

    @Test
    public void chatWebPageLoadsItsPageAndCopiesItsAddress() throws Exception {
        long[] a = register("A");
        String url = ImApi.getChatAvatarH5Info(a[0]);
        ChatWebViewActivity page = Robolectric.buildActivity(ChatWebViewActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, loadedUrl(page));
        assertTrue(new String(fetch(url), "UTF-8").contains("<p>ID：" + a[0] + "</p>"));
        View more = page.findViewById(R.id.more_img);
        // Without hideMoreMenu in the intent, the more button is visible.
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        // The menu is a popup window, so it is found through the application shadow and not in the
        // page's views.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.chatCopy).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    /** B (connected as {@link #peer}) writes to A; returns the row as A's conversation with B shows it. */
    private IMessage receivedInConversation(long a, long b, String text) throws Exception {
        // The peer is set before A logs in and before the chat opens, so the chat is already
        // listening when B sends.
        peer = peerSocket(b);
        loginAndOpenChat(a, "A");
        Intent intent = new Intent(app, ChatActivity.class).putExtra("sessionServerId", b)
                .putExtra("chatType", ChatType.P2P.getType()).putExtra("sessionName", "B");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        final ChatAdapter rows = (ChatAdapter) ((RecyclerView) chat.get().findViewById(R.id.cvMessage)).getAdapter();
        // The acknowledgement is ignored here; the wait below watches the chat's rows instead.
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", b).put("fromName", "B")
                .put("to", a).put("msg", text).put("mType", 1).put("me", 1).put("version", 1), (Ack) args -> { });
        // Waits until the newest row holds this text, not merely until any row exists.
        waitFor(() -> rows.getItemCount() > 0 && text.equals(rows.getLastItem().getContent()));
        IMessage received = rows.getLastItem();
        // The chat is torn down before returning, so only the returned message is left for the
        // caller.
        chat.pause().stop().destroy();
        return received;
    }

    private static String loadedUrl(ChatWebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
