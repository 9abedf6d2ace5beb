/*
 * Opens CommonMediaActivity with an intent recorded from JumpUtils.toWebActivity. It checks that
 * the player taken from SeamlessPlayerHelper is placed in the container and playing, and that a
 * long press offers saving. It checks that saving downloads the clip into
 * Constants.library.IMAGEPATH, and that the screen finishes when its intent has no video. Before
 * opening, each video URL is registered with ShadowMediaPlayer so the shadow player can prepare
 * that source.
 */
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

import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlConfig;
import com.telrilor.library.R;
import com.telrilor.library.commons.constants.Constants;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.view.dialog.SheetDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CommonMediaActivityTest {

    /**
     * The clip URL that both the activity and the player lookup use.
     */
    private static final String VIDEO = "http://127.0.0.1:8189/v/discovery/clip.mp4";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoLinkOpensThePlayerWhichPlaysIt() {
        // the media host knows the clip (10 s)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(VIDEO)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The intent Robolectric records is handed to CommonMediaActivity on the next lines, just
        // as the router would start it.
        JumpUtils.toWebActivity(app, VIDEO);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs the whole lifecycle up to visible; idling the looper then runs the work the
        // player posted.
        CommonMediaActivity activity = Robolectric.buildActivity(CommonMediaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The helper keeps its players keyed by URL, so this finds the view the activity created
        // for VIDEO.
        SuVideoView player = SeamlessPlayerHelper.getInstance().getSuVideoView(VIDEO);
        // The expected nesting is player, then a FrameLayout, then the activity's container.
        FrameLayout fragmentContainer = (FrameLayout) player.getParent();
        assertNotNull(fragmentContainer);
        assertSame(activity.findViewById(R.id.container), fragmentContainer.getParent());
        assertEquals(VIDEO, player.getUrl());
        assertTrue(player.isPlaying());

        // long press offers saving; forwarding and favourites need a login
        GlobalUser.INSTANCE.loginOut();
        // Logged out before the press, so the sheet is built with the single save row.
        activity.findViewById(R.id.container).performLongClick();
        SheetDialog sheet = (SheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup rows = sheet.findViewById(R.id.layContainer);
        assertEquals(1, rows.getChildCount());
        assertEquals("保存到手机", ((TextView) rows.getChildAt(0)).getText().toString());
    }

    @Test
    public void savingTheVideoDownloadsItIntoThePhotoFolder() throws Exception {
        // a device starts the manifest's providers with the app; Robolectric starts one on first use
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.liulishuo.okdownload");
        // a device has room for the download; Robolectric's StatFs reports none free
        ShadowStatFs.registerStats("/", 1 << 16, 1 << 16, 1 << 16);
        byte[] clip = "a short clip's bytes".getBytes(StandardCharsets.UTF_8);
        // The clip goes to the real upload endpoint, so the download afterwards fetches known
        // bytes from a real URL.
        String url = upload("clip.mp4", clip);
        // MediaInfo(10000, 0) means a 10000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        JumpUtils.toWebActivity(app, url);
        CommonMediaActivity activity = Robolectric.buildActivity(CommonMediaActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.container).performLongClick();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.layContainer);
        // Row 0 is the save entry.
        rows.getChildAt(0).performClick();
        // Polls until an .mp4 with exactly the uploaded bytes appears in the photo folder.
        TestAccount.waitUntil(() -> saved(new File(Constants.library.IMAGEPATH), clip));
    }

    /** Uploads a file through the library's upload API; answers the URL it is served at. */
    private static String upload(String name, byte[] content) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("video/mp4"), content)).build();
        Request request = new Request.Builder().url(UrlConfig.SERVER + "/api/fileUpload/putObjectWithForm.do").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getString("filePath");
        }
    }

    /**
     * Looks for an .mp4 in the folder whose bytes equal content exactly.
     */
    private static boolean saved(File folder, byte[] content) {
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and that case is treated
        // as an empty folder.
        for (File file : files == null ? new File[0] : files) {
            try {
                if (file.getName().endsWith(".mp4") && Arrays.equals(content, Files.readAllBytes(file.toPath()))) {
                    return true;
                }
            } catch (IOException e) {
                // A read error fails the test directly instead of counting as not saved yet.
                throw new AssertionError(e);
            }
        }
        return false;
    }

    @Test
    public void screenWithoutAVideoClosesAtOnce() {
        // An intent with no video extra; the screen must finish during setup.
        CommonMediaActivity activity = Robolectric.buildActivity(CommonMediaActivity.class,
                new Intent(app, CommonMediaActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
