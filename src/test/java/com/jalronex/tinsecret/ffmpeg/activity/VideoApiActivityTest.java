/*
 * Tests the video material pages under Robolectric. A player page downloads a material clip from a
 * local HTTP server, then hands that clip and a clip picked from the album to a composer page.
 * Both composer pages must report failure when no video comes out. `clip` gives fake files known
 * dimensions through the shadow metadata retriever. `openPlayer` starts the player through its own
 * static starter, so the intent extras under test are the real ones. Each server test binds port
 * 0, names its download with `nanoTime`, and stops the server in `finally`.
 */
package com.jalronex.tinsecret.ffmpeg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import cn.udesk.photoselect.PhotoSelectorActivity;
import cn.udesk.photoselect.entity.LocalMedia;

/** The video material page the H5 pages open, and the pages that compose the user's clip into it. */
@RunWith(RobolectricTestRunner.class)
public class VideoApiActivityTest {

    /**
     * The Robolectric application the helpers share: its cache dir holds the test clips, and its
     * shadow records granted permissions, popup windows and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a small placeholder file into the cache dir and registers a width and height for its
     * path with ShadowMediaMetadataRetriever. Code that reads the file's metadata then sees, for
     * example, 720x1280 without any real video. Calling it twice with one name overwrites the
     * file.
     */
    private File clip(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        return file;
    }

    /** The player page opened from an H5 page for the material at /v/name on that server. */
    private static ActivityController<VideoPlayApiActivity> openPlayer(HttpServer server, String name) {
        // A throwaway host activity calls the static starter so the intent is built by the page's
        // own code. That intent is then taken from the host's shadow and used to build and set up
        // the real player page.
        Activity h5 = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayApiActivity.startActivity(h5, true, "http://127.0.0.1:" + server.getAddress().getPort() + "/v/" + name,
                "12", "2024-05-01", "Spring tea");
        return Robolectric.buildActivity(VideoPlayApiActivity.class, shadowOf(h5).getNextStartedActivity()).setup();
    }

    @Test
    public void materialIsDownloadedAndTheClipPickedFromTheAlbumGoesToTheComposer() throws Exception {
        byte[] material = "material video bytes".getBytes("UTF-8");
        // Port 0 lets the OS pick a free port, which `openPlayer` reads back from the server
        // address. The handler answers every path with the same bytes and their exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, material.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(material);
            }
        });
        server.start();
        // A `nanoTime` name keeps a file left in the video dir by an earlier run from passing the
        // byte comparison.
        String name = "m" + System.nanoTime() + ".mp4";
        try {
            VideoPlayApiActivity page = openPlayer(server, name).get();
            // The play icon turning visible marks the end of the download; waitUntil polls because
            // the download runs off the test thread.
            TestAccount.waitUntil(() -> page.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
            // The downloaded file is expected in the app's video dir under the last segment of the
            // material URL.
            File downloaded = new File(FileUtils.getVideoDirPath(), name);
            assertArrayEquals(material, Files.readAllBytes(downloaded.toPath()));
            assertEquals("Spring tea", ((TextView) page.findViewById(R.id.tv_video_desc)).getText().toString());

            // Storage permissions are granted before the create click, so the flow goes on to the
            // popup instead of asking for them.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            page.findViewById(R.id.tv_video_create).performClick();
            // The create click shows a popup window, and its album entry starts the photo selector
            // for a result.
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.album_text).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(PhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
            // The selector must be asked for videos only.
            assertTrue(picker.intent.getBooleanExtra("onlyVideo", false));
            File own = clip("own.mp4", 720, 1280);
            ArrayList<LocalMedia> picked = new ArrayList<>();
            picked.add(new LocalMedia(own.getPath(), "video/mp4"));
            // The result is built the way the selector returns it: the picked LocalMedia list sits
            // under "udesk_send_photo" inside a bundle carried as "udesk_send_bundle".
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("udesk_send_photo", picked);
            shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("udesk_send_bundle", bundle));

            // With a 720x1280 clip picked, the page starts the horizontal composer. The composer
            // gets the downloaded material as video_path and the picked clip as
            // customer_video_path.
            Intent composer = shadowOf(page).getNextStartedActivity();
            assertEquals(VideoGenerateHorizonApiActivity.class.getName(), composer.getComponent().getClassName());
            assertEquals(downloaded.getPath(), composer.getStringExtra("video_path"));
            assertEquals(own.getPath(), composer.getStringExtra("customer_video_path"));
        } finally {
            // A delay of 0 stops the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void pageLeftWhileTheMaterialDownloadsClosesItsDialogAndTheDownloadEndsQuietly() throws Exception {
        // The latch holds back the server's answer until the page has been torn down, so the
        // download is surely in flight when the activity is destroyed.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // The wait is rethrown as an IOException because that is the only checked
                // exception a handler may throw.
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[]{1, 2, 3});
            }
        });
        server.start();
        String name = "m" + System.nanoTime() + ".mp4";
        try {
            ActivityController<VideoPlayApiActivity> page = openPlayer(server, name);
            // Right after setup, the latest dialog is the download progress dialog shown by the
            // player.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // e.g. the screen rotates
            page.pause().stop().destroy();
            // Destroying the page must dismiss its progress dialog even though the download is
            // still pending.
            assertFalse(progress.isShowing());

            // Releasing the latch lets the download finish after the page is gone.
            left.countDown();
            File downloaded = new File(FileUtils.getVideoDirPath(), name);
            // A broadcast whose data is the downloaded file's Uri shows that the download finished
            // on its own after the page was gone.
            TestAccount.waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> Uri.fromFile(downloaded).equals(i.getData())));
            // The pause and main-looper idle give callbacks posted after that broadcast a chance
            // to run against the destroyed page; the test only passes if none of them throws.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The latch is counted down again here, so the handler thread is not left waiting when
            // an assertion fails before the release above.
            left.countDown();
            server.stop(0);
        }
    }

    /**
     * Builds the composer from the intent that `from` just started, taps create, and waits until a
     * toast newer than those already shown appears. It then expects the failure text and the
     * create button enabled again, so another clip can be tried.
     */
    private void composeFails(Activity from, Class<? extends Activity> kind) {
        Activity composer = Robolectric.buildActivity(kind, shadowOf(from).getNextStartedActivity()).setup().get();
        // The count is taken before the click so toasts from setup are not taken as the result.
        int toasts = ShadowToast.shownToastCount();
        composer.findViewById(R.id.tv_video_create).performClick();
        TestAccount.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("视频合成失败.请选择其他的自定义视频", ShadowToast.getTextOfLatestToast());
        assertTrue(composer.findViewById(R.id.tv_video_create).isEnabled());
    }

    @Test
    public void composingEndsInTheFailureNoticeWhenTheEditorMakesNoVideo() throws Exception {
        // the LanSo stand-in composes nothing
        File material = clip("material.mp4", 1920, 1080);
        // The material is landscape (1920x1080) and the user's clip portrait (720x1280); both go
        // through each composer in turn.
        File own = clip("own.mp4", 720, 1280);
        // One host starts both composers, and each `composeFails` call consumes the intent started
        // just before it.
        Activity materialPage = Robolectric.buildActivity(Activity.class).setup().get();
        VideoGenerateHorizonApiActivity.startActivity(materialPage, material.getPath(), own.getPath(), "12", "2024-05-01", "Spring tea");
        composeFails(materialPage, VideoGenerateHorizonApiActivity.class);
        VideoGenerateVerticalApiActivity.startActivity(materialPage, material.getPath(), own.getPath(), "12", "2024-05-01", "Spring tea");
        composeFails(materialPage, VideoGenerateVerticalApiActivity.class);
    }
}
