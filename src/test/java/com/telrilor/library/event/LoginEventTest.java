package com.telrilor.library.event;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.base.HttpUtils;
import com.jalronex.tinsecret.base.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The login-state broadcast: once the login screen's O2O check (HttpUtils.checkIsO2o) stores the
 * answer, the LoginEvent it posts makes the "me" tab show the entries the account may use.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginEventTest {

    @Test
    public void o2oCheckShowsTheO2oEntryOnTheMeTab() throws Exception {
        TestAccount store = TestAccount.signedIn();
        TestAccount user = TestAccount.signedIn();
        String uid = user.session.getString("uid");
        // The user bound a store's code offline: an O2O account.
        TestAccount.post(UrlUtils.Bind_Discount_OffLine, "uid", uid, "code", store.session.getString("discountCode"),
                "password", store.password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        ShadowLooper.idleMainLooper();
        View o2o = main.findViewById(R.id.o2oDistribution_layout);
        assertEquals(View.GONE, o2o.getVisibility());

        HttpUtils.checkIsO2o(main, uid);

        TestAccount.waitUntil(() -> o2o.getVisibility() == View.VISIBLE);
        assertEquals("1", TestAccount.prefs().getString("isO2o", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_qrcode_layout).getVisibility());
    }
}
