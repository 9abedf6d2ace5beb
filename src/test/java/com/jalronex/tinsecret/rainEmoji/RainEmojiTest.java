/*
 * Sends a festive greeting from one registered user to another in a P2P ChatActivity. The rain
 * view must then pick that word's image and spawn twenty falling items. register and login come
 * from ChatTestBase, and the rain view's private fields are read by reflection.
 */
package com.jalronex.tinsecret.rainEmoji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.activity.ChatActivity;
import com.jalronex.tinsecret.chat.sdk.ChatType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The emoji rain a festive word sets off in a conversation. */
@RunWith(RobolectricTestRunner.class)
public class RainEmojiTest extends ChatTestBase {

    @Test
    public void sentNewYearWishLetsItsImagesRain() throws Exception {
        // The first element of each registered array is used as the user's server id for login and
        // for the session.
        long[] a = register("A");
        long[] b = register("B");
        login(a[0], "A");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("sessionServerId", b[0])
                        .putExtra("chatType", ChatType.P2P.getType()).putExtra("sessionName", "B")).setup();
        ChatActivity chat = controller.get();

        ((EditText) chat.findViewById(R.id.etContent)).setText("祝你新年快乐");
        chat.findViewById(R.id.btnSend).performClick();
        // Advancing the main looper 300 ms lets the send and the start of the rain run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        RainView rain = chat.findViewById(R.id.rainView);
        assertEquals(R.mipmap.rain_xnkl, (int) ReflectionHelpers.getField(rain, "imgResId"));
        List<ItemEmoje> falling = ReflectionHelpers.getField(rain, "bitmapList");
        // Exactly twenty items must fall.
        assertEquals(20, falling.size());
        // The activity is taken through to destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
