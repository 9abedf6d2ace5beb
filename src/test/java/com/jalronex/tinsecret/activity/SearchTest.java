/*
 * Exercises SearchActivity and SearchDetailActivity. A search submitted with the Enter key or a
 * chip tap starts SearchDetailActivity with "searchKey" and "platform" extras and is added to the
 * stored history. A later SearchActivity instance shows that history as chips in history_fl, while
 * hot keywords load from the server into keyword_fl. The detail tests read the URL the bridge web
 * view loaded and check that its query parameters decode back to the key, the platform and the
 * session uid.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Product search: typed search opens the detail page and enters the history; hot keywords come from the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typedSearchOpensDetailAndIsShownInHistoryNextTime() {
        // The SHOWPLATFORM flag is set here, yet no platform is picked, so the default "tingmimi"
        // is expected in the detail intent.
        Intent open = new Intent().putExtra(SearchActivity.SHOWPLATFORM, true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        EditText input = search.findViewById(R.id.search_et);
        // Surrounding spaces are trimmed, so "  保温杯 " is searched and stored as "保温杯".
        input.setText("  保温杯 ");
        // A key-down of Enter alone submits the search; no key-up is sent.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("保温杯", detail.getStringExtra("searchKey"));
        assertEquals("tingmimi", detail.getStringExtra("platform"));

        // A fresh instance with no extras can only know the term from stored history, which proves
        // the term was kept.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.history_fl);
        assertEquals(1, history.getChildCount());
        TextView chip = history.getChildAt(0).findViewById(R.id.tv_content);
        assertEquals("保温杯", chip.getText().toString());
        // Tapping a history chip searches that term again.
        chip.performClick();
        assertEquals("保温杯", shadowOf(again).getNextStartedActivity().getStringExtra("searchKey"));
    }

    @Test
    public void hotKeywordChipsComeFromTheServerAndSearchOnTap() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup keywords = search.findViewById(R.id.keyword_fl);
        // The hot keywords arrive from the server asynchronously, so the test waits for the first
        // chip.
        TestAccount.waitUntil(() -> keywords.getChildCount() > 0);

        TextView first = keywords.getChildAt(0).findViewById(R.id.tv_content);
        String keyword = first.getText().toString();
        first.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(keyword, detail.getStringExtra("searchKey"));
        // The static storeHelper returns history newest first, so index 0 is the keyword just
        // tapped.
        assertEquals(keyword, SearchActivity.storeHelper.searchGetHistroy()[0]);
    }

    @Test
    public void aTermContainedInAnEarlierOneLeavesTheEarlierOneWhole() {
        // Each term is searched in its own activity, and the second, "茶", is contained in the
        // first.
        for (String term : new String[]{"红茶", "茶"}) {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            EditText input = search.findViewById(R.id.search_et);
            input.setText(term);
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.history_fl);
        // Both terms stay, newest first: the shorter later term neither replaces the earlier one
        // nor cuts it down.
        assertEquals(2, history.getChildCount());
        assertEquals("茶", ((TextView) history.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("红茶", ((TextView) history.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void detailPageSearchesTheKeyOnThePickedPlatform() throws Exception {
        TestAccount account = TestAccount.signedIn();
        // The platform is given explicitly here rather than left at its default.
        Intent open = new Intent().putExtra("searchKey", "耳机").putExtra("platform", "tinglife");
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, open).setup().get();
        WebView page = detail.findViewById(R.id.bridgeWebView);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The detail URL names the productSearch page, puts the key in "name", puts the platform
        // in "platforms" and adds the session uid.
        assertEquals("productSearch", loaded.getQueryParameter("page"));
        assertEquals("耳机", loaded.getQueryParameter("name"));
        assertEquals("tinglife", loaded.getQueryParameter("platforms"));
        assertEquals(account.session.getString("uid"), loaded.getQueryParameter("uid"));
    }

    @Test
    public void searchKeyWithAnAmpersandReachesTheSearchPageWhole() {
        // An unencoded '&' would split the query into name=T恤 and a stray parameter, so the key
        // must be percent-encoded for getQueryParameter to return it whole.
        Intent open = new Intent().putExtra("searchKey", "T恤&短裤");
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, open).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) detail.findViewById(R.id.bridgeWebView)).getLastLoadedUrl());
        assertEquals("T恤&短裤", loaded.getQueryParameter("name"));
    }
}
