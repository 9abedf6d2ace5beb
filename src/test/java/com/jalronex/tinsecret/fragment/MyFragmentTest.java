/*
 * Tests the "me" tab against a signed-in test account. The profile fields fill from the server and
 * the coin row starts the coin screen. Logout clears the stored session, resets the tab to home,
 * opens login, and makes the server treat the old token as invalid. A second test removes the
 * fragment while its user-info request is running and passes if nothing throws once the request
 * ends. `invalidType` asks the server whether a token still counts.
 */
package com.jalronex.tinsecret.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.activity.LoginActivity;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.activity.MyCoinActivity;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The "me" tab: the signed-in user's profile, the coin entry and logout. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Test
    public void showsTheUserAndLogoutClearsTheSessionAndOpensLogin() throws Exception {
        TestAccount account = TestAccount.signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        ShadowLooper.idleMainLooper();
        TextView id = main.findViewById(R.id.id_text);
        TextView nickname = main.findViewById(R.id.nickname_text);
        // The profile arrives asynchronously; once the nickname is filled, the id is expected to
        // be set as well.
        TestAccount.waitUntil(() -> nickname.getText().length() > 0);
        assertEquals(account.session.getString("uid"), id.getText().toString());
        assertEquals(account.session.getString("nickName"), nickname.getText().toString());

        main.findViewById(R.id.coin_layout).performClick();
        assertEquals(MyCoinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.logout_text).performClick();
        // Idling runs the work the logout tap posted before the stored values are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(TestAccount.prefs().getString("uid", null));
        assertNull(TestAccount.prefs().getString("accessJwt", null));
        assertNull(TestAccount.prefs().getString("accountToken", null));
        // Logout resets the remembered tab to home.
        assertEquals("home", TestAccount.prefs().getString("checkBtn", ""));
        // the server ended the session the logout named: its token no longer counts (invalidType 2)
        String token = account.session.getString("accountToken");
        // The server call for logout finishes in the background, so the test polls until the old
        // token reports invalidType 2.
        TestAccount.waitUntil(() -> invalidType(token) == 2);
    }

    @Test
    public void leavingBeforeTheUserInfoArrivesDoesNotCrash() throws Exception {
        TestAccount account = TestAccount.signedIn();
        // an avatar, so the reply loads an image
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // The three bytes are only content for the upload.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The file is uploaded under avatar/ and then set as the user's avatar through
        // UploadAvatar2, with the account's accessJwt.
        TestAccount.post(UrlUtils.UploadAvatar2, "accessJwt", account.session.getString("accessJwt"),
                "filePath", TestAccount.upload(picture, "avatar/"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragment me = (MyFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get();
        // the user leaves the tab while its user info is on the way
        me.getUserInfo();
        // commitNow removes the fragment at once, so it is already gone when the reply comes back.
        main.getSupportFragmentManager().beginTransaction().remove(me).commitNow();
        // An empty OkHttp dispatcher means the reply has come back. Idling then runs any callbacks
        // posted to the main thread against the removed fragment.
        TestAccount.waitUntil(() -> CommonOkHttpClient.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    private static int invalidType(String accountToken) {
        try {
            return TestAccount.post(UrlUtils.IsAccountValid, "accountToken", accountToken).getJSONObject("data").getInt("invalidType");
        } catch (Exception e) {
            // Checked exceptions are wrapped so this can be called inside the waitUntil lambda.
            throw new AssertionError(e);
        }
    }
}
