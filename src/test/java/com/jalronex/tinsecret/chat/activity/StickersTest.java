/*
 * Checks the sticker category round trip: the store adds the official category, and the settings
 * screen lists it and removes it. A bare Activity serves as the chat that launches both screens,
 * and each started intent is read back and built. The local Category table for id 1 is the shared
 * state checked after each step.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker store (StickerAddActivity) adds an official category with its stickers; the sticker
 * settings (StickerSettingActivity) list and remove it.
 */
@RunWith(RobolectricTestRunner.class)
public class StickersTest extends ChatTestBase {

    @Test
    public void storeAddsACategoryAndSettingsRemoveIt() throws Exception {
        long[] a = register("A");
        login(a[0], "A");
        // A plain activity is enough for a launcher; only the intent it is asked to start matters.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        StickerAddActivity.startActivity(chat, ChatActivity.class, 7L, ChatType.P2P.getType(), "B", false);
        StickerAddActivity store = Robolectric.buildActivity(StickerAddActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        final RecyclerView categories = store.findViewById(R.id.cvSticker);
        // Rows are bound asynchronously, so the first category row is waited for before it is
        // read.
        waitFor(() -> row(categories) != null);
        View row = row(categories);
        assertEquals("喵喵", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        final Button add = row.findViewById(R.id.btnDownload);

        add.performClick();

        // The button turning disabled and showing the added text marks the download as finished;
        // only then is the local category checked.
        waitFor(() -> !add.isEnabled() && store.getString(R.string.str_added).equals(add.getText().toString()));
        assertTrue(Category.isExists(1));

        StickerSettingActivity.startActivity(chat, ChatActivity.class, 7L, ChatType.P2P.getType(), "B", false);
        StickerSettingActivity settings = Robolectric.buildActivity(StickerSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        final RecyclerView added = settings.findViewById(R.id.cvSticker);
        waitFor(() -> row(added) != null);
        // In the settings list, the same button id removes the category.
        row(added).findViewById(R.id.btnDownload).performClick();
        waitFor(() -> !Category.isExists(1));
        assertFalse(Category.isExists(1));
    }

    /** The first category row of the list, or null. */
    private static View row(RecyclerView list) {
        // The list is laid out first so its children exist; children without the button, whatever
        // else the list shows, are skipped.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.btnDownload) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
