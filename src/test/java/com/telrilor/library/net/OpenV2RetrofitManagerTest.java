/*
 * Checks that the Gson from OpenV2RetrofitManager.buildGson reads numbers sent as strings, and
 * turns blank or "null" strings into zero.
 */
package com.telrilor.library.net;

import static org.junit.Assert.assertEquals;

import com.telrilor.library.commons.productdetails.spec.bean.SelectedProductBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenV2RetrofitManagerTest {

    @Test
    public void blankOrNullNumbersInAnswersReadAsZero() {
        // Traced: maxNum "" becomes 0, stockNum "null" becomes 0.0, isDefault "1" becomes 1, and
        // salePrice stays the string "59.00".
        SelectedProductBean product = OpenV2RetrofitManager.buildGson().fromJson(
                "{\"maxNum\":\"\",\"stockNum\":\"null\",\"isDefault\":\"1\",\"salePrice\":\"59.00\"}", SelectedProductBean.class);
        assertEquals(0, product.maxNum);
        assertEquals(0.0, product.stockNum, 0);
        assertEquals(1, product.isDefault);
        assertEquals("59.00", product.salePrice);
    }
}
