/*
 * Robolectric tests of MyCoinActivity for a signed-in account that has just earned coins through
 * HttpUtils.acquireWater. Each test builds the activity, then polls with TestAccount.waitUntil,
 * because the screen fills its views only after its own requests answer. The first test reads the
 * balance texts, the income list and the rules link. The second walks the direction and detail
 * filters and watches the list footer.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Coin balance and history of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    @Test
    public void earnedCoinsShowInTheBalanceAndTheIncomeList() throws Exception {
        signedInWithEarnedCoins();

        MyCoinActivity coins = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        TextView available = coins.findViewById(R.id.coin_all_text);
        ListView list = coins.findViewById(R.id.listView);
        // Waits on both the balance text and the adapter, since either may be set first; the
        // asserts below could otherwise read an empty view.
        TestAccount.waitUntil(() -> available.getText().length() > 0 && list.getAdapter() != null);

        assertEquals("100.0", available.getText().toString());
        assertEquals("0.0", ((TextView) coins.findViewById(R.id.coin_used_text)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());

        coins.findViewById(R.id.rule_layout).performClick();
        assertEquals("goldRules", shadowOf(coins).getNextStartedActivity().getStringExtra("params"));
    }

    @Test
    public void switchingDirectionDropsTheOtherDirectionsDetailFilter() throws Exception {
        signedInWithEarnedCoins();
        MyCoinActivity coins = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        ListView list = coins.findViewById(R.id.listView);
        ListView choices = coins.findViewById(R.id.listView_item);
        TestAccount.waitUntil(() -> list.getAdapter() != null);

        // Positions index the listView_item choices: after tapping gold_in_layout, 1 picks pay and
        // 0 picks income, as the trailing notes say.
        coins.findViewById(R.id.gold_in_layout).performClick();
        choices.performItemClick(null, 1, 0); // pay
        TestAccount.waitUntil(() -> list.getFooterViewsCount() == 1);
        coins.findViewById(R.id.all_type_layout).performClick();
        choices.performItemClick(null, 1, 0); // a pay detail
        // The footer count is the signal that each pay selection has been applied before the next
        // tap.
        TestAccount.waitUntil(() -> list.getFooterViewsCount() == 1);
        coins.findViewById(R.id.gold_in_layout).performClick();
        choices.performItemClick(null, 0, 0); // income again
        // Back on income, the pay detail must no longer filter: the footer is gone and the single
        // earned row shows again.
        TestAccount.waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 1);
    }

    /** Signs in and earns the stand-in's coins through the app's own request. */
    private static void signedInWithEarnedCoins() throws Exception {
        TestAccount.signedIn();
        // A one-slot array lets the anonymous callback hand back its result; both callbacks fill
        // it, so the wait ends on success or failure alike.
        Object[] answer = new Object[1];
        HttpUtils.acquireWater(RuntimeEnvironment.getApplication(), new com.telrilor.library.net.CallBackHandler() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(Object reason) {
                answer[0] = reason;
            }
        });
        TestAccount.waitUntil(() -> answer[0] != null);
    }
}
