/*
 * Shows a black screen with a photo button and a video button when CAMERA is granted. Each button
 * sends the system camera's output to a new file in the image or video storage folder. That file
 * is kept in output, and onSaveInstanceState saves it so the result can be matched after
 * recreation. On success, the activity returns the file path; a missing permission or no camera
 * app returns 103 at once.
 */
package com.jalronex.tinsecret.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.chat.sdk.utils.StorageType;
import com.jalronex.tinsecret.chat.sdk.utils.StorageUtils;

import java.io.File;

/**
 * Takes a photo or records a video with the device camera. Returns result code 101 with the
 * photo's "path", 102 with the video's "path", or 103 when the camera may not be used.
 */
public class ChatCameraActivity extends Activity {

    /**
     * These are result codes, not request codes. A caller tells photo, video and refusal apart by
     * the resultCode it receives.
     */
    public static final int RESULT_PHOTO = 101;
    public static final int RESULT_VIDEO = 102;
    public static final int RESULT_NO_PERMISSION = 103;
    public static final String EXTRA_MAX_DURATION = "maxDuration";

    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;

    /**
     * Set by each capture call and read in onActivityResult. A second tap replaces the file the
     * first one aimed at.
     */
    private File output;

    /**
     * Opens the camera for a video of at most maxDurationMs milliseconds.
     */
    public static void startActivityForResult(Activity activity, int maxDurationMs, int requestCode) {
        Intent intent = new Intent(activity, ChatCameraActivity.class);
        // Stored in milliseconds; capture converts it to whole seconds for the camera app.
        intent.putExtra(EXTRA_MAX_DURATION, maxDurationMs);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the target file after recreation, so the camera's result can still be matched
        // to it.
        if (savedInstanceState != null && savedInstanceState.getString("output") != null) {
            output = new File(savedInstanceState.getString("output"));
        }
        // The permission is only checked, not requested. Without it, the activity returns 103
        // before drawing anything.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_NO_PERMISSION);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        Button photo = new Button(this);
        photo.setText(R.string.str_camera_photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_PHOTO);
            }
        });
        root.addView(photo);
        Button video = new Button(this);
        video.setText(R.string.str_camera_video);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_VIDEO);
            }
        });
        root.addView(video);
        setContentView(root);
    }

    private void capture(String action, String ext, int requestCode) {
        // Photos and videos go to separate storage folders, chosen by the request code.
        String dir = StorageUtils.getDirectoryByDirType(requestCode == REQUEST_PHOTO ? StorageType.TYPE_IMAGE : StorageType.TYPE_VIDEO);
        // Named by the current time in milliseconds plus ".jpg" or ".mp4".
        output = new File(dir, System.currentTimeMillis() + ext);
        Intent intent = new Intent(action);
        Uri uri;
        // From Android N on, the file is passed as a content URI with a write grant; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, MainApplication.fileProvider, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(output);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        int maxDuration = getIntent().getIntExtra(EXTRA_MAX_DURATION, 0);
        // Missing extras read as 0, so no limit is set unless a positive duration was passed in.
        if (requestCode == REQUEST_VIDEO && maxDuration > 0) {
            // Integer division to seconds, for example 15500 ms becomes 15.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration / 1000);
        }
        // No app can handle the action, so the activity reports 103, the same code as a missing
        // permission.
        if (intent.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_NO_PERMISSION);
            finish();
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (output != null) {
            outState.putString("output", output.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a missing file returns without finishing, so the buttons stay on screen for
        // another try.
        if (resultCode != RESULT_OK || output == null || !output.exists()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("path", output.getAbsolutePath());
        // The request code picks 101 or 102; both carry the file under "path".
        setResult(requestCode == REQUEST_PHOTO ? RESULT_PHOTO : RESULT_VIDEO, result);
        finish();
    }
}
