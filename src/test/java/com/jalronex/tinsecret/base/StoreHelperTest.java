/*
 * Checks StoreHelper's search history. After saving k1 to k12 and then k5 again, it holds ten
 * entries newest first, with k5 moved to the front and k1 and k2 dropped. Clearing it leaves an
 * array of length one.
 */
package com.jalronex.tinsecret.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreHelperTest {

    @Test
    public void searchHistoryKeepsTheTenNewestNewestFirstWithoutRepeats() {
        StoreHelper.init(RuntimeEnvironment.getApplication());
        StoreHelper store = StoreHelper.getInstance();
        for (int i = 1; i <= 12; i++) {
            store.searchSave("k" + i);
        }
        store.searchSave("k5");

        String[] history = store.searchGetHistroy();

        assertArrayEquals(new String[]{"k5", "k12", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3"}, history);
        store.searchClearHistory();
        assertEquals(1, store.searchGetHistroy().length);
    }
}
