package com.jalronex.tinsecret.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.base.StoreKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Connectivity changes while the main screen is up (it registers the receiver). */
@RunWith(RobolectricTestRunner.class)
public class NetWorkChangeReceiverTest {

    private static Intent change(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void reconnectingFetchesTheMissingConfigAndALossIsTold() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the config the app fetched at start is taken as not arrived
        TestAccount.waitUntil(() -> StoreKey.Success.equals(TestAccount.prefs().getString(StoreKey.configSuccess, "")));
        TestAccount.prefs().edit().putString(StoreKey.configSuccess, StoreKey.FAIL).commit();

        app.sendBroadcast(change(NetworkInfo.State.CONNECTED));
        TestAccount.waitUntil(() -> StoreKey.Success.equals(TestAccount.prefs().getString(StoreKey.configSuccess, "")));

        app.sendBroadcast(change(NetworkInfo.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
