/*
 * Tests for the conversation screen, run under Robolectric against the chat backend reached
 * through ChatTestBase. Most tests register users, connect a socket as the other user to collect
 * what it receives, log in, open ChatActivity through `open`, and then trigger a send. The send
 * comes from the UI or from a simulated onActivityResult. The tests then wait for the peer's
 * socket to see the message and inspect its msgBody. They also check local Message rows, list item
 * counts and started intents. The tests that use `open` end by pausing, stopping and destroying
 * the controller they opened. The camera test instead clears FileProvider's static cache so later
 * tests get fresh roots.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.github.nkzawa.socketio.client.Ack;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.chat.audio.AudioManager;
import com.jalronex.tinsecret.chat.audio.AudioRecorderButton;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.filePicker.PickerManager;
import com.jalronex.tinsecret.chat.filePicker.model.FileEntity;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.sensitive.SensitiveUtils;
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
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * One conversation screen (ChatActivity) as the contacts tab opens it: text typed and sent reaches
 * the other user, a message from the other user appears, and a sensitive word stops the send; a
 * photo or a voice recording is stored on the file server, then sent; a sender's avatar opens the
 * member's profile page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ChatTestBase {

    @Test
    public void conversationSendsTypedTextAndShowsTheReply() throws Exception {
        // The first element of each array from register is used as the user id throughout.
        long[] a = register("A");
        long[] b = register("B");
        peer = peerSocket(b[0]);
        // Collects every message the other user's socket receives, so the waits below can poll it.
        final List<Object> peerGot = newMessages(peer);
        loginAndOpenChat(a[0], "A");
        ActivityController<ChatActivity> controller = open(b[0]);
        ChatActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.cvMessage);
        // Rows already shown are counted first, so the checks below compare against this count and
        // not against zero.
        final int shownBefore = list.getAdapter().getItemCount();

        ((EditText) activity.findViewById(R.id.etContent)).setText("在吗");
        activity.findViewById(R.id.btnSend).performClick();

        // Sending is asynchronous over the socket, so the test polls until the peer has something.
        waitFor(() -> !peerGot.isEmpty());
        assertEquals("在吗", ((JSONObject) peerGot.get(0)).getJSONObject("msgBody").getString("msg"));
        // The stored row is found by its text. Its status must already be SUCCESS once the peer
        // has the message.
        Message sent = Message.where("content=?", "在吗").find(Message.class).get(0);
        assertEquals(IMMsgStatus.SUCCESS.getStatus(), (int) sent.getStatus());
        waitFor(() -> list.getAdapter().getItemCount() == shownBefore + 1);

        // The other user sends a text message (mType 1) addressed to A. The ack handler ignores
        // its reply.
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "在的").put("mType", 1).put("me", 1).put("version", 1), (Ack) args -> { });
        // The reply has to add exactly one more row after the sent one.
        waitFor(() -> list.getAdapter().getItemCount() == shownBefore + 2);
        controller.pause().stop().destroy();
    }

    @Test
    public void sensitiveWordIsMarkedAndNotSent() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        loginAndOpenChat(a[0], "A");
        // The send is attempted only after the sensitive-word list reports that this word is
        // contained. Sending earlier could go through before the list had loaded.
        waitFor(() -> "true".equals(SensitiveUtils.getInstance().checkSensitive("赌博").get(SensitiveUtils.CONTAINS)));
        ActivityController<ChatActivity> controller = open(b[0]);
        EditText input = controller.get().findViewById(R.id.etContent);

        input.setText("一起赌博吧");
        controller.get().findViewById(R.id.btnSend).performClick();
        // The pause and the trivially true wait give any background save a chance to finish, so
        // the zero count below is not just too early.
        Thread.sleep(500);

        waitFor(() -> true);
        // No Message row may exist at all, neither sent nor failed.
        assertEquals(0, Message.count(Message.class));
        // The text stays, with the word marked.
        assertEquals("一起赌博吧", input.getText().toString());
        assertTrue(((Spanned) input.getText()).getSpans(0, input.length(), Object.class).length > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void groupMessageCarriesTheMentionPickedAfterTypingAt() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        long[] c = register("C");
        // Creates a group with A and C as the listed members and B as the last argument. The group
        // id is read from the "data" field of the server's JSON reply.
        final long groupId = new JSONObject(ImApi.postNewGroup("", Arrays.asList(String.valueOf(a[0]), String.valueOf(c[0])), b[0])
                .execute().body().string()).getLong("data");
        peer = peerSocket(c[0]);
        final List<Object> cGot = newMessages(peer);
        loginAndOpenChat(a[0], "A");
        // The group must reach the local database before the screen opens in group mode.
        waitFor(() -> Groups.findByGroupId(groupId) != null);
        ActivityController<ChatActivity> controller = open(groupId, ChatType.GROUP.getType());
        ChatActivity activity = controller.get();
        EditText input = activity.findViewById(R.id.etContent);

        // Typing a lone "@" must start the member picker for a result, scoped to this group's id.
        input.setText("@");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AitContactSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(groupId, picker.intent.getLongExtra(AitContactSelectActivity.SESSION_SERVER_ID, 0));
        // Simulates the picker returning B's id and name. The input then holds "@B " with a
        // trailing space, ready for more text.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AitContactSelectActivity.TAG_USERID, String.valueOf(b[0]))
                .putExtra(AitContactSelectActivity.TAG_USERNAME, "B"));
        assertEquals("@B ", input.getText().toString());
        input.append("看一下");
        activity.findViewById(R.id.btnSend).performClick();

        waitFor(() -> !cGot.isEmpty());
        // Takes the newest message C received, so anything C got earlier does not affect the
        // check.
        JSONObject body = ((JSONObject) cGot.get(cGot.size() - 1)).getJSONObject("msgBody");
        assertEquals("@B 看一下", body.getString("msg"));
        // The mention is sent as B's numeric id in the "at" field, alongside the text.
        assertEquals(b[0], body.getLong("at"));
        controller.pause().stop().destroy();
    }

    @Test
    public void failedMessageIsResentFromTheReopenedConversation() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        peer = peerSocket(b[0]);
        final List<Object> peerGot = newMessages(peer);
        // Chat not open yet: the message fails at once.
        login(a[0], "A");
        ActivityController<ChatActivity> first = open(b[0]);
        ((EditText) first.get().findViewById(R.id.etContent)).setText("稍后");
        first.get().findViewById(R.id.btnSend).performClick();
        // Waits until the text is stored with the ERROR status, which is the precondition for a
        // resend.
        waitFor(() -> !Message.where("content=? and status=?", "稍后", String.valueOf(IMMsgStatus.ERROR.getStatus()))
                .find(Message.class).isEmpty());
        // Records each connection status the observable reports, so the test can wait for a true
        // one.
        final List<Boolean> connected = observe(IMConnectedStatusObservable.getInstance());
        // Feeds the processor the event that opens chat, as if the server had sent it.
        EventProcessor.getInstance().handleEvent("ChatOpen", new JSONObject().put("chatOpen", "1"));
        waitFor(() -> connected.contains(Boolean.TRUE));

        // Back in the conversation later, the failed row offers a resend.
        ActivityController<ChatActivity> again = open(b[0]);
        // The second screen is opened before the first one is destroyed.
        first.pause().stop().destroy();
        final RecyclerView list = again.get().findViewById(R.id.cvMessage);
        // Rows are loaded asynchronously, so the test polls until a visible error mark appears.
        // Clicking it resends.
        waitFor(() -> errorIcon(list) != null);
        errorIcon(list).performClick();

        waitFor(() -> !peerGot.isEmpty());
        assertEquals("稍后", ((JSONObject) peerGot.get(0)).getJSONObject("msgBody").getString("msg"));
        // The resent row must end up with the SUCCESS status, found by its text.
        waitFor(() -> IMMsgStatus.SUCCESS.getStatus() == Message.where("content=?", "稍后").find(Message.class).get(0).getStatus());
        again.pause().stop().destroy();
    }

    @Test
    public void photoTakenIsStoredOnTheFileServerThenSent() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        peer = peerSocket(b[0]);
        final List<Object> peerGot = newMessages(peer);
        loginAndOpenChat(a[0], "A");
        ActivityController<ChatActivity> controller = open(b[0]);
        File photo = new File(app.getCacheDir(), "photo.png");
        // Writes a real 40x30 PNG to the cache, for the screen to treat as the photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);

        // The camera screen answers with the photo's path.
        shadowOf(controller.get()).callOnActivityResult(0, 101, new Intent().putExtra("path", photo.getPath()));

        waitFor(() -> !peerGot.isEmpty());
        JSONObject body = ((JSONObject) peerGot.get(0)).getJSONObject("msgBody");
        // mType 2 marks an image message here, against 1 for text and 3 for voice in the other
        // tests.
        assertEquals(2, body.getInt("mType"));
        // The "msg" field is itself a JSON string, which carries the stored file's name.
        String fileName = new JSONObject(body.getString("msg")).getString("fileName");
        // Compares the local temp file under that name with the bytes served from the image URL.
        // The stored copy is used, not photo.png, so the check holds even if the screen processes
        // the image before storing it.
        assertArrayEquals(Files.readAllBytes(new File(ImageAttachment.getWritableTempPath(fileName)).toPath()),
                fetch(UrlConfig.ImgUrl + OssUtils.IMAGE_DIR + fileName));
        controller.pause().stop().destroy();
    }

    @Test
    public void pickedFileInAFolderWithADotIsSentWithoutAnExtension() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        peer = peerSocket(b[0]);
        final List<Object> peerGot = newMessages(peer);
        loginAndOpenChat(a[0], "A");
        ActivityController<ChatActivity> controller = open(b[0]);
        // Only the folder name has a dot. If the extension were taken from the last dot of the
        // whole path, it would come out as "2/notes" instead of empty.
        File notes = new File(app.getCacheDir(), "v1.2/notes");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "hello".getBytes("UTF-8"));

        // The file picker answers with the files it left in PickerManager.
        PickerManager.getInstance().files.add(new FileEntity("notes", notes.getPath(), notes));
        // The picker's answer carries no data; the screen reads the files from PickerManager
        // instead.
        shadowOf(controller.get()).callOnActivityResult(0, 888, new Intent());

        waitFor(() -> !peerGot.isEmpty());
        JSONObject file = new JSONObject(((JSONObject) peerGot.get(0)).getJSONObject("msgBody").getString("msg"));
        assertEquals("notes", file.getString("name"));
        assertEquals("", file.getString("ext"));
        // The remote name must not contain the folder path; it is shown as the failure message.
        assertTrue(file.getString("remote"), !file.getString("remote").contains("/"));
        controller.pause().stop().destroy();
    }

    @Test
    public void recordedVideoOverTenMegabytesIsSentWithItsSizeInMegabytes() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        peer = peerSocket(b[0]);
        final List<Object> peerGot = newMessages(peer);
        loginAndOpenChat(a[0], "A");
        ActivityController<ChatActivity> controller = open(b[0]);
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            // setLength makes a 20 MiB file without writing its contents.
            out.setLength(20L * 1024 * 1024);
        }

        // The camera screen answers with the recorded video's path.
        shadowOf(controller.get()).callOnActivityResult(0, ChatCameraActivity.RESULT_VIDEO, new Intent().putExtra("path", video.getPath()));

        waitFor(() -> !peerGot.isEmpty());
        JSONObject body = ((JSONObject) peerGot.get(0)).getJSONObject("msgBody");
        // 20 * 1024 * 1024 bytes divided by 1024 * 1024 gives exactly 20.0, so no tolerance is
        // allowed.
        assertEquals(20.0, new JSONObject(body.getString("msg")).getDouble("size"), 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void cameraScreenRecreatedWhileTheCameraRanStillReturnsThePhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers a camera activity for ACTION_IMAGE_CAPTURE, so the capture intent resolves to
        // something under Robolectric.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ActivityController<ChatCameraActivity> controller = Robolectric.buildActivity(ChatCameraActivity.class).setup();
        // The buttons sit in the first child of the content view, and the first button starts the
        // capture.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        // The URI where the camera is told to write the photo; its last segment is the file name.
        Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Recreates the screen while the camera is "running". The path the screen gives back below
        // must therefore survive recreation.
        controller.recreate();
        // The camera's part: a one-byte file is written where the output URI points, inside the
        // image storage folder.
        File photo = new File(StorageUtils.getDirectoryByDirType(StorageType.TYPE_IMAGE), output.getLastPathSegment());
        Files.write(photo.toPath(), new byte[]{1});
        // The result carries no data intent, since the photo went to the output URI.
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);

        assertEquals(ChatCameraActivity.RESULT_PHOTO, shadowOf(controller.get()).getResultCode());
        // The path returned is the file the camera wrote, even though the screen was rebuilt after
        // the capture started.
        assertEquals(photo.getAbsolutePath(), shadowOf(controller.get()).getResultIntent().getStringExtra("path"));
        // FileProvider keeps the roots of the first test that used it; the next test's folders differ
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void voiceHeldOnTheRecorderIsStoredOnTheFileServerThenSent() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        peer = peerSocket(b[0]);
        final List<Object> peerGot = newMessages(peer);
        loginAndOpenChat(a[0], "A");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ChatActivity> controller = open(b[0]);
        // Switches the input to voice mode, which shows the recorder button.
        controller.get().findViewById(R.id.ivPopUp).performClick();
        AudioRecorderButton recorder = controller.get().findViewById(R.id.id_recorder_button);
        assertEquals(View.VISIBLE, recorder.getVisibility());

        // Presses at time 0 and advances the main looper by 1.5 s, so the recorder measures a 1.5
        // s hold.
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The microphone's part: the recording lands in the file the recorder opened.
        Field manager = AudioRecorderButton.class.getDeclaredField("mAudioManager");
        manager.setAccessible(true);
        File recording = new File(((AudioManager) manager.get(recorder)).getCurrentFilePath());
        // The bytes start with the AMR file header, followed by arbitrary content.
        byte[] sound = "#!AMR\nvoice".getBytes("UTF-8");
        Files.write(recording.toPath(), sound);
        // Lifting at 1500 ms ends the recording and starts the upload and send.
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 10, 0));

        waitFor(() -> !peerGot.isEmpty());
        JSONObject body = ((JSONObject) peerGot.get(0)).getJSONObject("msgBody");
        // mType 3 marks a voice message.
        assertEquals(3, body.getInt("mType"));
        String name = recording.getName().replace(".amr", "");
        // The body starts with the file name without ".amr", then "|", then the duration in
        // seconds: 1500 ms gives "1.5".
        assertTrue(body.getString("msg"), body.getString("msg").startsWith(name + "|1.5"));
        // The uploaded audio is served under "im/" with the ".amr" suffix, byte for byte as
        // written.
        assertArrayEquals(sound, fetch(UrlConfig.ImgUrl + "im/" + name + ".amr"));
        controller.pause().stop().destroy();
    }

    @Test
    public void voiceModeComesBackAfterTheEmojiPanelClosedIt() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        loginAndOpenChat(a[0], "A");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ChatActivity> controller = open(b[0]);
        View mode = controller.get().findViewById(R.id.ivPopUp);
        View recorder = controller.get().findViewById(R.id.id_recorder_button);
        mode.performClick();
        // Opening the emoji panel brings back the text field, leaving voice mode.
        controller.get().findViewById(R.id.ivEmo).performClick();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.etContent).getVisibility());

        // One more press on the mode button must restore the recorder.
        mode.performClick();
        assertEquals(View.VISIBLE, recorder.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void senderAvatarOpensTheMembersProfilePage() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        peer = peerSocket(b[0]);
        loginAndOpenChat(a[0], "A");
        ActivityController<ChatActivity> controller = open(b[0]);
        final RecyclerView list = controller.get().findViewById(R.id.cvMessage);
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "看我头像").put("mType", 1).put("me", 1).put("version", 1), (Ack) args -> { });
        // The single incoming row is the only item, since this conversation had no earlier
        // messages.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Laying out creates the row views, so getChildAt(0) exists to be clicked.
        layOut(list);
        list.getChildAt(0).findViewById(R.id.ivAvatar).performClick();

        Intent profile = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChatAvatarWebViewActivity.class.getName(), profile.getComponent().getClassName());
        // Builds the profile screen from the intent the avatar click started, then fetches the URL
        // its WebView loaded.
        ChatAvatarWebViewActivity screen = Robolectric.buildActivity(ChatAvatarWebViewActivity.class, profile).setup().get();
        String page = new String(fetch(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl()), "UTF-8");
        // The served page must name the sender and show its ID after a full-width colon; the page
        // text is the failure message.
        assertTrue(page, page.contains("<h3>user" + b[0] + "</h3>") && page.contains("ID：" + b[0]));
        controller.pause().stop().destroy();
    }

    /** The visible error mark of a message row, or null. */
    private static View errorIcon(RecyclerView list) {
        // Lays out first so the list has child views. Only attached rows are scanned, and the
        // first visible mark wins. Rows without an error view give null from findViewById and are
        // skipped.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View icon = list.getChildAt(i).findViewById(R.id.ivError);
            if (icon != null && icon.getVisibility() == View.VISIBLE) {
                return icon;
            }
        }
        return null;
    }

    private ActivityController<ChatActivity> open(long peerId) {
        // Opens a one-to-one conversation with the given user.
        return open(peerId, ChatType.P2P.getType());
    }

    private ActivityController<ChatActivity> open(long sessionServerId, int chatType) {
        Intent intent = new Intent(app, ChatActivity.class);
        // The screen reads the session id, chat type and display name from these extras. The name
        // is always "B", whoever the session is.
        intent.putExtra("sessionServerId", sessionServerId);
        intent.putExtra("chatType", chatType);
        intent.putExtra("sessionName", "B");
        // setup() runs the activity through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }
}
