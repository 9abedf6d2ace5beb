package com.jalronex.tinsecret.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Whether the home top bar's background counts as light (dark status-bar text) or dark. */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilTest {

    @Test
    public void brightnessWeighsGreenMostAndSplitsAtHalf() {
        assertTrue(ColorUtil.isLightColor(Color.WHITE));
        assertFalse(ColorUtil.isLightColor(Color.BLACK));
        assertTrue(ColorUtil.isLightColor(Color.parseColor("#808080")));
        assertFalse(ColorUtil.isLightColor(Color.parseColor("#7E7E7E")));
        assertTrue(ColorUtil.isLightColor(Color.GREEN));
        assertFalse(ColorUtil.isLightColor(Color.BLUE));
        assertFalse(ColorUtil.isLightColor(Color.RED));
    }
}
