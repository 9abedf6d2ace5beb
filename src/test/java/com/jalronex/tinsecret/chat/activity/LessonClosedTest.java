/*
 * Checks that a lesson room, once closed, appears among the closed lessons and opens its kept
 * history with input disabled. The test stores one teacher message while the room is open, closes
 * the room, and then follows the list row's click into the history screen. Each step waits on the
 * previous one: the message must be in the local database before the room is closed, and the
 * history screen is built from the exact intent that the list started.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.client.lesson.LessonSocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Closed lessons (LessonClosedInfoActivity, from the lesson tab's header) and a closed lesson's
 * history, read-only (LessonClosedChatActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LessonClosedTest extends ChatTestBase {

    @Test
    public void closedLessonShowsItsHistoryReadOnly() throws Exception {
        // register gives back an array whose first element is used as the user id; A is the one
        // who logs in, and B only speaks through a raw socket.
        long[] a = register("A");
        long[] b = register("B");
        loginAndOpenChat(a[0], "A");
        // The room is created with B in the first id list and A in the second, starting now; the
        // new room's id is read from the response's data.res field.
        final long roomId = new JSONObject(ImApi.postChatRoomCreate("历史课", "秦汉", System.currentTimeMillis(), 0,
                Arrays.asList(b[0]), Arrays.asList(a[0])).execute().body().string()).getJSONObject("data").getLong("res");
        // A took part while the lesson was open: the teacher's words were kept.
        Socket teacher = peerSocket(b[0], "/" + roomId);
        // A thread-safe list, since the acknowledgement may arrive on the socket library's thread
        // while the test thread reads it.
        final List<Object> acks = new CopyOnWriteArrayList<>();
        teacher.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", ChatType.LESSON.getType()).put("from", b[0])
                .put("fromName", "B").put("to", roomId).put("msg", "下课前交作业").put("mType", 1).put("me", 1).put("version", 1),
                (Ack) args -> acks.add(args));
        // Waiting for the acknowledgement first means the server has taken the message before A's
        // lesson client connects to fetch it.
        waitFor(() -> !acks.isEmpty());
        try {
            // The room id is put in the shared app status before connect is called, and only as a
            // string.
            AppStatusManager.CHAT_LESSON_SERVER_ROOMID = String.valueOf(roomId);
            LessonSocketClientManager.getInstance().connect();
            // Exactly one stored row with this content; a second copy of the message would keep
            // this wait from passing.
            waitFor(() -> Message.where("content=?", "下课前交作业").count(Message.class) == 1);
        } finally {
            // Both connections are released even when the wait fails, so no live socket outlives
            // this test.
            teacher.disconnect();
            LessonSocketClientManager.getInstance().drop();
        }
        // The response is closed right away because only the side effect matters; closing an
        // OkHttp response frees its connection.
        ImApi.putChatRoomClose(roomId).execute().close();

        LessonClosedInfoActivity closed = Robolectric.buildActivity(LessonClosedInfoActivity.class).setup().get();
        final RecyclerView lessons = closed.findViewById(R.id.cvLesson);
        // After the room is closed, exactly one closed lesson is expected: the room created above.
        waitFor(() -> lessons.getAdapter() != null && lessons.getAdapter().getItemCount() == 1);
        View row = firstRow(lessons);
        assertEquals("历史课", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.root).performClick();

        // The row click does not open the screen by itself under Robolectric; the started intent
        // is read back and built by hand.
        Intent history = shadowOf(closed).getNextStartedActivity();
        assertEquals(LessonClosedChatActivity.class.getName(), history.getComponent().getClassName());
        // With the default 0, a missing extra would fail this equality rather than pass.
        assertEquals(roomId, history.getLongExtra("sessionServerId", 0));
        LessonClosedChatActivity chat = Robolectric.buildActivity(LessonClosedChatActivity.class, history).setup().get();
        final RecyclerView messages = chat.findViewById(R.id.cvMessage);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        // Read-only means the input box exists but is disabled.
        assertFalse(chat.findViewById(R.id.etContent).isEnabled());
    }

    /**
     * A RecyclerView attaches its child views only during layout, so the list is measured and laid
     * out at a fixed 720 by 1280 before the first child is read; this returns null if no row was
     * bound.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(0);
    }
}
