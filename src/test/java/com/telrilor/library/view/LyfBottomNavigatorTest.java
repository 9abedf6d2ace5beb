/*
 * Builds a LyfBottomNavigator in a bare activity and feeds it TabBean lists through
 * setDefaultIcon. It checks which tab is selected, the select and reselect callbacks, and the
 * badges set through setTipMsg. Tabs are found by URL, so these tests also check how URLs are cut
 * to the app scheme and how a new tab list replaces the URLs of the old one.
 */
package com.telrilor.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.bean.lib.TabBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LyfBottomNavigatorTest {

    /**
     * Tab URLs; the navigator looks tabs up by these strings.
     */
    private static final String HOME = "tinsecretapp://mainpage";
    private static final String CART = "tinsecretapp://shoppingcar";

    @Test
    public void tappingTabsSelectsThemAndBadgesFollowTheirUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LyfBottomNavigator bar = new LyfBottomNavigator(activity);
        activity.setContentView(bar);
        // Records each callback in order, so the sequence of events can be compared as one list.
        final List<String> selections = new ArrayList<>();
        // The listener is set before setDefaultIcon, so the selection made there is recorded as
        // well.
        bar.setmListener(new LyfBottomNavigator.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position, String url) {
                selections.add("select " + url);
            }

            @Override
            public void onTabReselect(int position, String url) {
                selections.add("reselect " + url);
            }
        });
        // Two tabs with a default index of 5, which is out of range. The first URL carries a
        // leading "x" in front of the scheme.
        bar.setDefaultIcon(Arrays.asList(
                new TabBean("首页", R.drawable.lib_replactimage, R.drawable.lib_replactimage, "x" + HOME),
                new TabBean("购物车", R.drawable.lib_replactimage, R.drawable.lib_replactimage, CART)), 5);

        // an out-of-range default selects the first tab; urls are cut to the app scheme
        assertEquals(HOME, bar.getSelectUrl());
        assertTrue(bar.isCheck(HOME));

        // The first child holds the tabs in list order, so child 1 is the cart tab.
        ViewGroup tabs = (ViewGroup) bar.getChildAt(0);
        tabs.getChildAt(1).findViewById(R.id.rl_normal).performClick();
        // A second tap on the tab that is already selected reports a reselect rather than a
        // select.
        tabs.getChildAt(1).findViewById(R.id.rl_normal).performClick();
        assertTrue(bar.isCheck(CART));
        assertFalse(bar.isCheck(HOME));
        // The first entry comes from the default selection made by setDefaultIcon, not from a tap.
        assertEquals(Arrays.asList("select " + HOME, "select " + CART, "reselect " + CART), selections);

        TextView cartBadge = tabs.getChildAt(1).findViewById(R.id.tv_tab_msg);
        // A count of 3 shows the badge with the text "3"; the count of 0 below hides it again.
        bar.setTipMsg(CART, 3);
        assertEquals(View.VISIBLE, cartBadge.getVisibility());
        assertEquals("3", cartBadge.getText().toString());
        bar.setTipMsg(CART, 0);
        assertEquals(View.GONE, cartBadge.getVisibility());
    }

    @Test
    public void aNewTabListForgetsTheUrlsOfTheOldOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LyfBottomNavigator bar = new LyfBottomNavigator(activity);
        activity.setContentView(bar);
        bar.setDefaultIcon(Arrays.asList(
                new TabBean("首页", R.drawable.lib_replactimage, R.drawable.lib_replactimage, HOME),
                new TabBean("购物车", R.drawable.lib_replactimage, R.drawable.lib_replactimage, CART)), 0);
        // Replaces the tab list; only the cart URL remains known.
        bar.setDefaultIcon(Arrays.asList(
                new TabBean("购物车", R.drawable.lib_replactimage, R.drawable.lib_replactimage, CART)), 0);

        // HOME no longer matches any tab, so this call changes no badge and the only badge, the
        // cart's, stays hidden.
        bar.setTipMsg(HOME, 3);
        TextView cartBadge = ((ViewGroup) bar.getChildAt(0)).getChildAt(0).findViewById(R.id.tv_tab_msg);
        assertEquals(View.GONE, cartBadge.getVisibility());
        assertFalse(bar.isCheck(HOME));
    }
}
