/*
 * Runs registration and login through the real activities. Fields are filled with setText and
 * buttons pressed with performClick, and the verification code is read back from the server with
 * TestAccount.lastCode. waitUntil runs the main looper until the network answer produces a started
 * activity, a toast or an error text. Each test uses a new random phone number, so accounts from
 * earlier runs are unlikely to clash. Session values are read from the shared "tst" preferences.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An account registered through RegisterActivity (code read from the
 * stand-in server's outbox) logs in through LoginActivity; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registeredAccountLogsInAndStoresTheSession() throws Exception {
        String phone = newPhone();
        Intent success = register(phone, "secret88");
        assertEquals(RegisterSuccessActivity.class.getName(), success.getComponent().getClassName());
        // Registration itself stores the uid. It is kept so that the later login is required to
        // restore the same one.
        String registeredUid = prefs().getString("uid", "");
        assertFalse(registeredUid.isEmpty());
        RegisterSuccessActivity card = Robolectric.buildActivity(RegisterSuccessActivity.class, success).setup().get();
        // The label is the fixed prefix followed by the cardNo extra that the register screen
        // passed along.
        assertEquals("卡号：" + success.getStringExtra("cardNo"), ((TextView) card.findViewById(R.id.tvCardNo)).getText().toString());
        assertFalse(success.getStringExtra("cardNo").isEmpty());
        // The card's rate, as the server's member card gives it.
        assertEquals("TST送您一张专享会员卡，可享受全场9.5折", ((TextView) card.findViewById(R.id.ivDesc)).getText().toString());
        // The shopping button must lead on to MainActivity.
        card.findViewById(R.id.shopping).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // Clearing the prefs removes the registration session, so every value checked after login
        // comes from login alone.
        prefs().edit().clear().commit();
        // Opened from the app itself, not sent here by a screen that wants the user back.
        MainApplication.sourceActivityToLoginClazz = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = logIn(login, phone, "secret88");

        assertNotNull("login opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(registeredUid, prefs().getString("uid", ""));
        assertFalse(prefs().getString("accountToken", "").isEmpty());
        assertFalse(prefs().getString("accessJwt", "").isEmpty());
        // A successful login also records the home tab as the selected one.
        assertEquals("home", prefs().getString("checkBtn", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingStored() throws Exception {
        String phone = newPhone();
        // The intent returned here is ignored; the test only needs the account to exist.
        register(phone, "secret88");
        prefs().edit().clear().commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Looked up before logging in, so its state can be checked afterwards.
        TextView error = login.findViewById(R.id.login_error_text);
        Intent next = logIn(login, phone, "secret99");

        // logIn returns null when the wait ended because error text appeared rather than a new
        // screen.
        assertNull(next);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(error.getText().toString().isEmpty());
        assertNull(prefs().getString("uid", null));
        assertNull(prefs().getString("accountToken", null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongVerificationCodeRegistersNothing() throws Exception {
        String phone = newPhone();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.account_edit, phone);
        screen.findViewById(R.id.verification_layout).performClick();
        String code = TestAccount.lastCode(phone);
        // Picks a six-digit code that differs from the one sent: 111111 if the sent code is
        // 000000, otherwise 000000.
        type(screen, R.id.verification_edit, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.psw_edit, "secret88");
        // Clears earlier toasts, so the wait below only ends on a toast from this registration
        // attempt.
        ShadowToast.reset();
        screen.findViewById(R.id.register_layout).performClick();
        TestAccount.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(prefs().getString("uid", null));
    }

    /** Registers through RegisterActivity and returns the screen it opens. */
    private Intent register(String phone, String password) throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.account_edit, phone);
        screen.findViewById(R.id.verification_layout).performClick();
        String code = TestAccount.lastCode(phone);
        type(screen, R.id.verification_edit, code);
        type(screen, R.id.psw_edit, password);
        screen.findViewById(R.id.register_layout).performClick();
        // A one-element array lets the lambda keep the intent, since lambdas capture only
        // effectively final locals. getNextStartedActivity consumes the intent, so it must be
        // saved from the very call that returned it.
        Intent[] next = new Intent[1];
        TestAccount.waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private Intent logIn(LoginActivity login, String account, String password) {
        type(login, R.id.account_edit, account);
        type(login, R.id.psw_edit, password);
        login.findViewById(R.id.login_layout).performClick();
        Intent[] next = new Intent[1];
        TextView error = login.findViewById(R.id.login_error_text);
        // Ends on whichever comes first, a started screen or a non-empty error text. If neither
        // appears within waitUntil's limit, an AssertionError is thrown.
        TestAccount.waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || error.getText().length() > 0);
        return next[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private SharedPreferences prefs() {
        return TestAccount.prefs();
    }

    private static String newPhone() {
        // Gives an eleven-digit number. For example, a random value of 0.0421 times 100000000 is
        // 4210000, which pads to 04210000 and yields 13904210000.
        return "139" + String.format("%08d", (long) (Math.random() * 100000000L));
    }
}
