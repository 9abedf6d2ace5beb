/*
 * Drives the chat home end to end the way the React Native side opens it. A registered account
 * with a bound downline logs in, and the NativeAlipay module's chat method is called through the
 * React context. The intent that call starts is used to build ChatMainActivity, and each
 * bottom-bar tab is then clicked in turn and checked against a table of expected pager pages and
 * titles.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.jalronex.tinsecret.MainApplication;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.viewPage.ViewPagerSlide;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import okhttp3.FormBody;

/**
 * The chat home as JS opens it (NativeAlipay.chat): its five tabs switch the page and the title.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMainActivityTest extends ChatTestBase {

    @Test
    public void rnChatOpensTheHomeAndItsTabsSwitchPages() throws Exception {
        JSONObject a = registerAccount("A");
        // B binds to A's discount code: A is an elite, whose home shows the service tab.
        post(UrlUtils.Bind_Discount, new FormBody.Builder().add("accountToken", registerAccount("B").getString("accountToken"))
                .add("code", a.getString("discountCode")).add("password", "secret1").build());
        loginAndOpenChat(a.getLong("uid"), "A");
        // The started intent is read back from this activity's shadow, so the chat method is
        // expected to launch its screen from MainApplication.activity; a bare, set-up Activity is
        // enough for that.
        MainApplication.activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        // Invoked with an empty argument map, as the JS side calls it; this relies on the React
        // context being available right after the background creation above.
        manager.getCurrentReactContext().getNativeModuleRegistry().callMethod("NativeAlipay", "chat", new HashMap<String, Object>());

        Intent started = shadowOf(MainApplication.activity).getNextStartedActivity();
        assertEquals(ChatMainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ChatMainActivity> controller = Robolectric.buildActivity(ChatMainActivity.class, started).setup();
        ChatMainActivity home = controller.get();
        ViewPagerSlide pages = home.findViewById(R.id.vpContent);
        TextView title = home.findViewById(R.id.back_chat_text);
        // The lesson page's header has an llLesson too: the tabs are looked up in the bottom bar.
        View bar = home.findViewById(R.id.llButtom);
        // The service tab becomes visible some time after setup, so the loop below waits for it
        // before clicking any tab.
        waitFor(() -> bar.findViewById(R.id.llService).getVisibility() == View.VISIBLE);
        // Each row is {tab view id, expected pager index, expected title string}; for example,
        // clicking llContacts must show page 3 titled str_contact_chat. Message comes last, so the
        // pager is seen returning to page 0 after the other tabs.
        int[][] tabs = {{R.id.llLesson, 1, R.string.str_chat_lesson}, {R.id.llService, 2, R.string.str_service_platform},
                {R.id.llContacts, 3, R.string.str_contact_chat}, {R.id.llMe, 4, R.string.chat_me},
                {R.id.llMessage, 0, R.string.str_single_chat}};
        for (int[] tab : tabs) {
            bar.findViewById(tab[0]).performClick();
            waitFor(() -> true);
            assertEquals(tab[1], pages.getCurrentItem());
            assertEquals(home.getString(tab[2]), title.getText().toString());
        }
        // Runs the rest of the lifecycle so the chat home is torn down before the next test.
        controller.pause().stop().destroy();
    }
}
