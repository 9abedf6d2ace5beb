package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Ack;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.adapter.ChatAdapter;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.utils.StorageType;
import com.jalronex.tinsecret.chat.sdk.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a message row's menus open: report (ChatComplaintActivity), forward (SessionSelectActivity),
 * a file's preview (FilePreviewActivity), and the chat's web page (ChatWebViewActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest extends ChatTestBase {

    @Test
    public void reportedMessageReachesTheServer() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        IMessage received = receivedInConversation(a[0], b[0], "快来买");
        Intent report = new Intent(app, ChatComplaintActivity.class).putExtra(ChatComplaintActivity.MSG_ID, received);
        ChatComplaintActivity complaint = Robolectric.buildActivity(ChatComplaintActivity.class, report).setup().get();
        waitFor(() -> ((RecyclerView) complaint.findViewById(R.id.cvMessage)).getAdapter().getItemCount() == 1);

        ((EditText) complaint.findViewById(R.id.et_complaint_content)).setText("广告");
        complaint.findViewById(R.id.btnConfirm).performClick();

        waitFor(complaint::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        complaint.findViewById(R.id.tv_tips).performClick();
        Intent tips = shadowOf(complaint).getNextStartedActivity();
        assertEquals(ChatWebViewActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals(ImApi.getComplaintTips(), tips.getStringExtra("url"));
        assertTrue(tips.getBooleanExtra("hideMoreMenu", false));
    }

    @Test
    public void forwardedTextReachesTheChosenSession() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // B wrote to A before: B is a friend with a session on A's side once A is online.
        peer = peerSocket(b[0]);
        final List<Object> acks = new CopyOnWriteArrayList<>();
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "hello").put("mType", 1).put("me", 1).put("version", 1), (Ack) args -> acks.add(args));
        waitFor(() -> !acks.isEmpty());
        loginAndOpenChat(a[0], "A");
        waitFor(() -> Contact.findByUserId(b[0]) != null && Session.findBySessionServerIdAndChatType(b[0], ChatType.P2P.getType()) != null);
        final List<Object> peerGot = new CopyOnWriteArrayList<>();
        peer.on("newMsg", args -> peerGot.add(args[0]));
        Intent forward = new Intent(app, SessionSelectActivity.class)
                .putExtra(SessionSelectActivity.MSG_TYPE, 1).putExtra(SessionSelectActivity.MSG_CONTENT, "转给你看");
        SessionSelectActivity select = Robolectric.buildActivity(SessionSelectActivity.class, forward).setup().get();
        RecyclerView sessions = select.findViewById(R.id.cvSession);
        waitFor(() -> row(sessions, R.id.root) != null);

        row(sessions, R.id.root).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("转给你看", ((TextView) confirm.findViewById(R.id.tvContent)).getText().toString());
        confirm.findViewById(R.id.tvOk).performClick();

        assertTrue(select.isFinishing());
        waitFor(() -> !peerGot.isEmpty());
        JSONObject body = ((JSONObject) peerGot.get(0)).getJSONObject("msgBody");
        assertEquals("转给你看", body.getString("msg"));
        assertEquals(a[0], body.getLong("from"));
    }

    @Test
    public void savedFileOpensInAnotherApp() throws Exception {
        File saved = new File(StorageUtils.getWritePath("周报.pdf", StorageType.TYPE_FILE));
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        IMessage message = new IMessage();
        message.setmType(6);
        message.setContent(new JSONObject().put("name", "周报").put("ext", "pdf").put("remote", "a1b2.pdf").put("size", 8).toString());
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class,
                new Intent().putExtra("message", message)).setup().get();

        assertEquals("周报", ((TextView) preview.findViewById(R.id.tvName)).getText().toString());
        TextView open = preview.findViewById(R.id.btnOpen);
        assertEquals("用其他应用打开", open.getText().toString());
        open.performClick();

        Intent view = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith(".pdf"));
    }

    @Test
    public void chatWebPageCopiesItsAddress() throws Exception {
        String url = ImApi.getChatAvatarH5Info(42);
        ChatWebViewActivity page = Robolectric.buildActivity(ChatWebViewActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        View more = page.findViewById(R.id.more_img);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.chatCopy).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    /** B (connected as {@link #peer}) writes to A; returns the row as A's conversation with B shows it. */
    private IMessage receivedInConversation(long a, long b, String text) throws Exception {
        peer = peerSocket(b);
        loginAndOpenChat(a, "A");
        Intent intent = new Intent(app, ChatActivity.class).putExtra("sessionServerId", b)
                .putExtra("chatType", ChatType.P2P.getType()).putExtra("sessionName", "B");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        final ChatAdapter rows = (ChatAdapter) ((RecyclerView) chat.get().findViewById(R.id.cvMessage)).getAdapter();
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", b).put("fromName", "B")
                .put("to", a).put("msg", text).put("mType", 1).put("me", 1).put("version", 1), (Ack) args -> { });
        waitFor(() -> rows.getItemCount() > 0 && text.equals(rows.getLastItem().getContent()));
        IMessage received = rows.getLastItem();
        chat.pause().stop().destroy();
        return received;
    }

    /** The view with that id in the first list row that has it, or null. */
    private static View row(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
