/*
 * Checks how AccountLoginHelper records a login in GlobalUser and in the app's SharedPreferences
 * file. It also checks how LiveHelp.logout and GlobalUser.initUserInfo later clear or restore that
 * login. Each test builds its login with login(), and tearDown logs out so the GlobalUser
 * singleton does not carry a session into the next test.
 */
package com.telrilor.library.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalronex.tinsecret.LiveHelp;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.bean.user.LoginUserInfoBean;
import com.telrilor.library.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginHelperTest {

    /**
     * Opens the same preferences file that PreferencesUtils writes, so the assertions check what
     * was stored on disk rather than the in-memory user.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only ut varies between calls; the fixed id, mobile and nickname are the values the
     * assertions compare against.
     */
    private static LoginUserInfoBean login(String ut) {
        LoginUserInfoBean bean = new LoginUserInfoBean();
        bean.ut = ut;
        bean.data = new LoginUserInfoBean.UserInfoDetailBean();
        bean.data.id = "10086";
        bean.data.mobile = "13800000000";
        bean.data.nickname = "小林";
        return bean;
    }

    @After
    public void tearDown() {
        GlobalUser.INSTANCE.loginOut();
    }

    @Test
    public void loginIsKeptAndTheAppLogoutClearsIt() {
        AccountLoginHelper.saveUserInfo(login("ut-abc"));
        AccountLoginHelper.saveToken("ut-abc");
        assertTrue(LiveHelp.isLogin());
        assertEquals("10086", GlobalUser.INSTANCE.getMemberId());
        assertEquals("13800000000", GlobalUser.INSTANCE.getLoginMobile());
        // The stored user info is serialized text that includes the ut.
        assertTrue(prefs().getString("account_user_info", "").contains("ut-abc"));

        // the app's "My" tab logs out through LiveHelp
        LiveHelp.logout();

        assertFalse(LiveHelp.isLogin());
        assertEquals("", GlobalUser.INSTANCE.getLoginUt());
        // Reading with a null default and getting "" shows that logout writes empty strings under
        // these keys rather than removing them.
        assertEquals("", prefs().getString("account_user_info", null));
        assertEquals("", prefs().getString("login_user_info", null));
        assertEquals("", AccountLoginHelper.getToken());
    }

    @Test
    public void savedUserIsRestoredAtStartButATokenlessLoginIsNotALogin() {
        AccountLoginHelper.saveUserInfo(login("ut-restore"));
        // loginOut clears the in-memory user, while the saved preferences stay behind for
        // initUserInfo to read back.
        GlobalUser.INSTANCE.loginOut();
        assertFalse(GlobalUser.INSTANCE.isLogin());

        GlobalUser.INSTANCE.initUserInfo();
        assertTrue(GlobalUser.INSTANCE.isLogin());
        assertEquals("ut-restore", GlobalUser.INSTANCE.getLoginUt());
        assertEquals("小林", GlobalUser.INSTANCE.getUserInfo().nickname);

        // Saving info whose ut is empty ends the logged-in state, even though the id and profile
        // are filled in.
        AccountLoginHelper.saveUserInfo(login(""));
        assertFalse(GlobalUser.INSTANCE.isLogin());
    }
}
