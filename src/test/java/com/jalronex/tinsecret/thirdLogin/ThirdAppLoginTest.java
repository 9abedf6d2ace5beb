package com.jalronex.tinsecret.thirdLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Another app asks for the user's tinsecret login through the tinsecretapp://tstthirdlogin link. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAppLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opened by the partner app, which the system names as the referrer. */
    private ThirdAppLogin open() {
        return Robolectric.buildActivity(ThirdAppLogin.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tinsecretapp://tstthirdlogin?goodsId=42"))
                        .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.tbt.taobuting"))).setup().get();
    }

    @Test
    public void signedOutUserIsSentToLoginAndASignedInUsersConsentCarriesTheLogin() throws Exception {
        open();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("tstlogin://", login.getDataString());
        assertEquals(TstLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(login, 0).activityInfo.name);

        TestAccount account = TestAccount.signedIn();
        ThirdAppLogin consent = open();
        assertNull(shadowOf(app).getNextStartedActivity());
        consent.findViewById(R.id.commit_text).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("com.tbt.taobuting.activity", answer.getAction());
        assertEquals("com.tbt.taobuting", answer.getPackage());
        assertEquals("001", answer.getStringExtra("result"));
        assertEquals(account.session.getString("accessJwt"), answer.getStringExtra("jwt"));
        assertTrue(consent.isFinishing());
    }
}
