/*
 * Robolectric tests of the poster folder screens, the official album list and the red list. row
 * builds a cell straight from an adapter and name reads its item_text, so the checks do not depend
 * on what the list has laid out. Each test waits for the adapter to appear, since every screen
 * fills its list after loading. Folder taps are followed by the path extra that each level passes
 * to the next.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The poster library's folder levels, the red list and the official album feed. */
@RunWith(RobolectricTestRunner.class)
public class PosterAndAlbumListsTest {

    private static View row(AdapterView<?> list, int position) {
        // A null convertView forces a new view, so a reused row cannot carry another position's
        // text.
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(AdapterView<?> list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_text)).getText().toString();
    }

    @Test
    public void posterFoldersOpenTheNextLevelWithTheirPath() {
        PosterOneActivity top = Robolectric.buildActivity(PosterOneActivity.class).setup().get();
        AdapterView<?> grid = top.findViewById(R.id.gridview);
        TestAccount.waitUntil(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        row(grid, 0).findViewById(R.id.item_img).performClick();
        Intent second = shadowOf(top).getNextStartedActivity();
        assertEquals(PosterTwoActivity.class.getName(), second.getComponent().getClassName());
        // The top level has a single folder, and its path ends with a slash so the next level can
        // append to it.
        assertEquals("posters/", second.getStringExtra("path"));

        PosterTwoActivity level2 = Robolectric.buildActivity(PosterTwoActivity.class, second).setup().get();
        AdapterView<?> grid2 = level2.findViewById(R.id.gridview);
        TestAccount.waitUntil(() -> grid2.getAdapter() != null);
        // Stays -1 if no cell has the brand folder name; when several match, the last is kept.
        int brand = -1;
        for (int i = 0; i < grid2.getAdapter().getCount(); i++) {
            if ("品牌海报".equals(name(grid2, i))) {
                brand = i;
            }
        }
        assertTrue("brand folder not listed", brand >= 0);
        row(grid2, brand).findViewById(R.id.item_img).performClick();
        Intent third = shadowOf(level2).getNextStartedActivity();
        assertEquals(PosterThreeActivity.class.getName(), third.getComponent().getClassName());
        // The third level gets the second level's path with the brand folder appended.
        assertEquals("posters/brand/", third.getStringExtra("path"));
    }

    @Test
    public void officialAlbumsAreListedNewestFirst() {
        OfficialAlbumActivity albums = Robolectric.buildActivity(OfficialAlbumActivity.class).setup().get();
        ListView list = albums.findViewById(R.id.listView);
        TestAccount.waitUntil(() -> list.getAdapter() != null);
        Adapter adapter = list.getAdapter();
        // The feed has three albums, and position 0 must be the newest.
        assertEquals(3, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("新门店开业，首周会员双倍积分。", ((TextView) first.findViewById(R.id.list_txt_title)).getText().toString());
        assertEquals("官方相册", ((TextView) first.findViewById(R.id.list_text_name)).getText().toString());
        // With albums present, the empty-state layout is hidden.
        assertEquals(View.GONE, albums.findViewById(R.id.no_message_layout).getVisibility());
    }

    @Test
    public void albumPictureOpensThePagerAndForwardHandsThePicturesToWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the share target's package so the forward action finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        OfficialAlbumActivity albums = Robolectric.buildActivity(OfficialAlbumActivity.class).setup().get();
        ListView list = albums.findViewById(R.id.listView);
        TestAccount.waitUntil(() -> list.getAdapter() != null);
        View spring = list.getAdapter().getView(2, null, list);
        GridView grid = spring.findViewById(R.id.grid_alum);
        // Taps the second picture, position 1, of the album at position 2; the pager shows the
        // 1-based index 2 of 2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Dialog pager = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) pager.findViewById(R.id.tv_img_current_index)).getText().toString());
        assertEquals("2", ((TextView) pager.findViewById(R.id.tv_img_count)).getText().toString());

        // both pictures are fetched from the image host and handed to WeChat's share screen
        spring.findViewById(R.id.list_layout_forward).performClick();
        Intent[] share = new Intent[1];
        // The intent is stored as it is found, since reading it consumes it.
        TestAccount.waitUntil(() -> (share[0] = shadowOf(albums).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share[0].getComponent().getClassName());
        // One stream for each picture in the album.
        assertEquals(2, share[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void redListShowsTheBoardsOfItsDefaultFolder() {
        // As the pages' "rankingList" opens it: no folder given.
        RedListActivity board = Robolectric.buildActivity(RedListActivity.class).setup().get();
        AdapterView<?> grid = board.findViewById(R.id.gridview);
        TestAccount.waitUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("销售之星", name(grid, 0));
        // With boards listed, the file_no_layout empty view stays hidden.
        assertEquals(View.GONE, board.findViewById(R.id.file_no_layout).getVisibility());
    }
}
