/*
 * Tests that a lesson room opened through LessonChatActivity.startLesson shows a message sent into
 * it from another socket. The room is created on the server, and the teacher connects a peer
 * socket to the room's namespace. The screen is built from the intent that startLesson fires.
 * After a fixed wait the teacher emits sndMsg, and the list must grow by one while exactly one
 * matching lesson message is stored.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The live lesson room as the lesson tab opens it (LessonChatActivity.startLesson): it joins the
 * room on the chat server and shows what the teacher says.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonChatActivityTest extends ChatTestBase {

    @Test
    public void lessonRoomShowsTheTeachersMessages() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        loginAndOpenChat(a[0], "A");
        // B is passed in the first list and later speaks as the teacher, and A is in the second
        // list; the room id comes back in data.res.
        final long roomId = new JSONObject(ImApi.postChatRoomCreate("语文课", "", System.currentTimeMillis(), 0,
                Arrays.asList(b[0]), Arrays.asList(a[0])).execute().body().string()).getJSONObject("data").getLong("res");
        // The peer socket joins the namespace named after the room id.
        Socket teacher = peerSocket(b[0], "/" + roomId);

        // The lesson tab's screen starts it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LessonChatActivity.startLesson(host, roomId, "语文课", "", false);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<LessonChatActivity> controller = Robolectric.buildActivity(LessonChatActivity.class, started).setup();
        try {
            final RecyclerView list = controller.get().findViewById(R.id.cvMessage);
            // Counted before the message is sent, so any history already shown does not affect the
            // check.
            final int shownBefore = list.getAdapter().getItemCount();
            // Joined once the room's history was asked for; then the teacher speaks.
            Thread.sleep(1500);
            // The payload names the LESSON chat type, B as sender and the room as target; the Ack
            // is empty because only the receiving screen is checked.
            teacher.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", ChatType.LESSON.getType())
                    .put("from", b[0]).put("fromName", "B").put("to", roomId).put("msg", "上课了").put("mType", 1)
                    .put("me", 1).put("version", 1), (Ack) args -> { });

            waitFor(() -> list.getAdapter().getItemCount() == shownBefore + 1);
            assertEquals(1, Message.where("content=? and chatType=?", "上课了",
                    String.valueOf(ChatType.LESSON.getType())).count(Message.class));
        } finally {
            teacher.disconnect();
            controller.pause().stop().destroy();
        }
    }
}
