/*
 * Robolectric test of PswUpdateActivity; fill enters the old, new and repeated passwords and taps
 * commit. A too-short new password or a wrong old one must leave the screen open. The right old
 * password finishes the screen, and the server then accepts only the new password.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the login password needs the old one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    private static void fill(PswUpdateActivity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.psw_old_text)).setText(old);
        ((EditText) screen.findViewById(R.id.psw_new_edit)).setText(fresh);
        ((EditText) screen.findViewById(R.id.psw_re_edit)).setText(again);
        screen.findViewById(R.id.commit_text).performClick();
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        TestAccount account = TestAccount.signedIn();
        PswUpdateActivity screen = Robolectric.buildActivity(PswUpdateActivity.class).setup().get();

        // The five-character new password is refused locally with re_input_psw_shot, with no wait.
        fill(screen, account.password, "abc12", "abc12");
        assertEquals(screen.getString(R.string.re_input_psw_shot), ShadowToast.getTextOfLatestToast());

        // Clearing toasts makes the wait below end only on the server's answer to the wrong old
        // password.
        ShadowToast.reset();
        fill(screen, "not-my-password", "changed99", "changed99");
        TestAccount.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());

        fill(screen, account.password, "changed99", "changed99");
        TestAccount.waitUntil(screen::isFinishing);
        assertTrue(TestAccount.post(UrlUtils.Login, "account", account.phone, "password", "changed99").getBoolean("status"));
        // The old password stops working, so the change reached the server.
        assertFalse(TestAccount.post(UrlUtils.Login, "account", account.phone, "password", account.password).getBoolean("status"));
    }
}
