/*
 * Opens the system video camera with a 15-second limit and the output aimed at a new timestamped
 * .mp4 file, shared through the FileProvider. videoPath is kept across recreation, so the result
 * can still be matched to the file. When a recording exists at that path, it goes to
 * MallWebviewActivity.uploadVideo, but only while that screen is alive. The activity finishes
 * after every result.
 */
package com.jalronex.tinsecret.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jalronex.tinsecret.activity.MallWebviewActivity;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.ActivityCollector;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.LogUtils;

import java.io.File;

/**
 * Records a video for an H5 page (handler "videoRecord") with the camera app and hands its path
 * to the open mall page (MallWebviewActivity.uploadVideo, H5 "videoPath").
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_VIDEO = 1001;

    private String videoPath;

    /**
     * Starts the activity without a result; the video reaches the mall page directly, not the
     * caller.
     */
    public static void lanuchForPhoto(Activity activity) {
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the camera app is already open, so this only restores the path and skips
        // launching a second recording. The result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            videoPath = savedInstanceState.getString("videoPath");
            return;
        }
        // The file name is FileUtils.getTimeString() plus ".mp4". The parent folder is created
        // when it is missing, so the camera app has somewhere to write.
        File file = new File(FileUtils.getUploadVideoFile(this, FileUtils.getTimeString() + ".mp4"));
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        videoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        try {
            // If FileProvider cannot map the file, the intent goes out without EXTRA_OUTPUT.
            // Nothing is then written to videoPath, so the existence check on return fails and
            // nothing is uploaded.
            Uri uri = FileProvider.getUriForFile(this, MainApplication.fileProvider, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            LogUtils.e("camera", "no uri for " + videoPath + ": " + e.getMessage());
        }
        // EXTRA_DURATION_LIMIT is in seconds, so recordings are limited to 15 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        try {
            startActivityForResult(intent, REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            // With no app to handle video capture, the activity shows a toast and closes instead
            // of waiting for a result.
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoPath", videoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a lost path or a missing file skips the upload, but the activity still
        // finishes below.
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && videoPath != null && new File(videoPath).exists()) {
            LogUtils.i("camera", "video----->" + videoPath);
            if (ActivityCollector.isActivityExist(MallWebviewActivity.class)) {
                MallWebviewActivity.uploadVideo(videoPath);
            }
        }
        finish();
    }
}
