/*
 * Builds the scroll layout with three children, each 1000 pixels tall, in a 500-pixel viewport. It
 * asks for a smooth scroll to the third child with an offset of 150, then calls computeScroll by
 * hand in place of frame callbacks.
 */
package com.telrilor.library.view.scrollview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The product detail's scroll area: a smooth scroll to a section. */
@RunWith(RobolectricTestRunner.class)
public class LyfProductDetailConsecutiveScrollerLayoutTest {

    @Test
    public void smoothScrollToAChildStopsTheOffsetAboveIt() {
        Context context = RuntimeEnvironment.getApplication();
        LyfProductDetailConsecutiveScrollerLayout layout = new LyfProductDetailConsecutiveScrollerLayout(context);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(context), new ViewGroup.LayoutParams(100, 1000));
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // Measuring and laying out first gives the children their positions, which the scroll
        // target is computed from.
        layout.layout(0, 0, 100, 500);

        layout.smoothScrollToChild(layout.getChildAt(2), 150);
        for (int frame = 0; frame < 50; frame++) {
            layout.computeScroll();
        }
        // The third child's top is at 1000 + 1000 = 2000, and the offset leaves 150 pixels above
        // it, so the scroll ends at 1850.
        assertEquals(2000 - 150, layout.getScrollY());
    }
}
