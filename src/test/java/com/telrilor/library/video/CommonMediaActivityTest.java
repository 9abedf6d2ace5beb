package com.telrilor.library.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.telrilor.library.R;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.view.dialog.SheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CommonMediaActivityTest {

    private static final String VIDEO = "http://127.0.0.1:8189/v/discovery/clip.mp4";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoLinkOpensThePlayerWhichPlaysIt() {
        // the media host knows the clip (10 s)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(VIDEO)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        JumpUtils.toWebActivity(app, VIDEO);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonMediaActivity activity = Robolectric.buildActivity(CommonMediaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SuVideoView player = SeamlessPlayerHelper.getInstance().getSuVideoView(VIDEO);
        FrameLayout fragmentContainer = (FrameLayout) player.getParent();
        assertNotNull(fragmentContainer);
        assertSame(activity.findViewById(R.id.container), fragmentContainer.getParent());
        assertEquals(VIDEO, player.getUrl());
        assertTrue(player.isPlaying());

        // long press offers saving; forwarding and favourites need a login
        GlobalUser.INSTANCE.loginOut();
        activity.findViewById(R.id.container).performLongClick();
        SheetDialog sheet = (SheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup rows = sheet.findViewById(R.id.layContainer);
        assertEquals(1, rows.getChildCount());
        assertEquals("保存到手机", ((TextView) rows.getChildAt(0)).getText().toString());
    }

    @Test
    public void screenWithoutAVideoClosesAtOnce() {
        CommonMediaActivity activity = Robolectric.buildActivity(CommonMediaActivity.class,
                new Intent(app, CommonMediaActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
