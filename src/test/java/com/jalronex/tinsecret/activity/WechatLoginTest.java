/*
 * Tests WeChat sign-in and account linking by handing a SendAuth.Resp straight to
 * WXEntryActivity.onResp. MainApplication.WECHATTYPE is set beforehand, and it decides which
 * screen receives the code. One test follows a new code through the new-account choice, the phone
 * form and a server check, then signs out and reuses the code to log straight in. The other links
 * WeChat from MyAccountActivity and reads the label before, after and on a fresh screen. Codes are
 * built from System.nanoTime, so a run does not meet an account left by an earlier run.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * WeChat sign-in and linking: WeChat's answer (a sign-in code) reaches WXEntryActivity, which hands
 * it to the login or My account screen; the stand-in server stands for one WeChat user per code.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    /** WeChat answers the sign-in request with this code. */
    private static void wechatAnswers(String code) {
        // An ERR_OK response carrying the code is built here. onResp is called directly on a
        // set-up activity, and isFinishing afterwards shows the activity closed itself after
        // handling the code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        answer.onResp(resp);
        assertTrue(answer.isFinishing());
    }

    /**
     * Polls until the screen has started another activity and returns that intent; the one-element
     * array lets the lambda store what it found.
     */
    private static Intent next(Activity screen) {
        Intent[] next = new Intent[1];
        TestAccount.waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Sets text on the view with that id as if typed; a view that is not an EditText fails the
     * cast.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void newWechatUserRegistersAPhoneAccountAndIsThenLoggedInByWechat() throws Exception {
        String code = "wx" + System.nanoTime();
        // Cleared so that a value left in this static field by another test does not carry into
        // this one.
        MainApplication.sourceActivityToLoginClazz = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // As the login screen's WeChat button marks its request (the button shows only with WeChat installed).
        MainApplication.WECHATTYPE = "weChatLogin";
        wechatAnswers(code);

        Intent choose = next(login);
        assertEquals(WechatBindNewActivity.class.getName(), choose.getComponent().getClassName());
        WechatBindNewActivity newOrOld = Robolectric.buildActivity(WechatBindNewActivity.class, choose).setup().get();
        newOrOld.findViewById(R.id.newBand).performClick();
        Intent phoneForm = shadowOf(newOrOld).getNextStartedActivity();
        assertEquals("phone", phoneForm.getStringExtra("bind_type"));
        assertEquals(code, phoneForm.getStringExtra("code"));

        WechatBindNextActivity form = Robolectric.buildActivity(WechatBindNextActivity.class, phoneForm).setup().get();
        // A random eight-digit suffix after 137 gives an 11-digit number. For example, 0.0123
        // times 100000000 is 1230000, which %08d pads to "01230000", giving 13701230000. The cast
        // truncates, so the suffix lies in 0..99999999.
        String phone = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
        type(form, R.id.account_edit, phone);
        form.findViewById(R.id.count_down_text).performClick();
        // Clicking count_down_text requests a code, and lastCode reads it back for this phone with
        // the argument "4".
        type(form, R.id.verification_edit, TestAccount.lastCode(phone, "4"));
        type(form, R.id.new_psw_edit, "secret88");
        type(form, R.id.new_psw_again_edit, "secret88");
        form.findViewById(R.id.tvSubmit).performClick();
        // Submitting must lead to MainActivity. The uid saved at that point, and the
        // bindPhoneNumber that MyAccountBind reports for the saved accessJwt, tie the new account
        // to the typed phone.
        assertEquals(MainActivity.class.getName(), next(form).getComponent().getClassName());
        String uid = TestAccount.prefs().getString("uid", "");
        assertFalse(uid.isEmpty());
        assertEquals(phone, TestAccount.get(UrlUtils.MyAccountBind + "?accessJwt=" + TestAccount.prefs().getString("accessJwt", ""))
                .getJSONObject("data").getJSONObject("bind").getString("bindPhoneNumber"));

        // Signed out, the same WeChat user now logs straight in to that account.
        TestAccount.prefs().edit().clear().commit();
        // The preferences were cleared just above, so the uid and accessJwt checked below can only
        // come from this second sign-in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainApplication.WECHATTYPE = "weChatLogin";
        wechatAnswers(code);
        // Waiting for the login screen to finish, then matching the uid from the first run, shows
        // that the same code reached the same account.
        TestAccount.waitUntil(again::isFinishing);
        assertEquals(uid, TestAccount.prefs().getString("uid", ""));
        assertFalse(TestAccount.prefs().getString("accessJwt", "").isEmpty());
    }

    /**
     * Links WeChat from My account. The label must first read bind_now, and clicking the row must
     * set WECHATTYPE to weChatLoginBind. A fresh code must then turn the label into binded. A new
     * MyAccountActivity must also show binded, and clicking there opens BindResultActivity with
     * bindType weChat.
     */
    @Test
    public void wechatLinkedFromMyAccountIsShownAndKeptAsBound() throws Exception {
        TestAccount.signedIn();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView label = account.findViewById(R.id.bind_chat_text);
        String bindNow = account.getString(R.string.bind_now);
        // The label may be set only after setup, hence the wait rather than a direct check.
        TestAccount.waitUntil(() -> bindNow.equals(label.getText().toString()));

        account.findViewById(R.id.bind_chat_layout).performClick();
        assertEquals("weChatLoginBind", MainApplication.WECHATTYPE);
        wechatAnswers("wx" + System.nanoTime());
        String bound = account.getString(R.string.binded);
        TestAccount.waitUntil(() -> bound.equals(label.getText().toString()));

        MyAccountActivity later = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView laterLabel = later.findViewById(R.id.bind_chat_text);
        TestAccount.waitUntil(() -> bound.equals(laterLabel.getText().toString()));
        later.findViewById(R.id.bind_chat_layout).performClick();
        Intent result = shadowOf(later).getNextStartedActivity();
        assertEquals(BindResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("weChat", result.getStringExtra("bindType"));
    }
}
