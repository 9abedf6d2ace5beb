/*
 * Builds a black full-screen image view and loads the picture of the IMessage passed as the
 * "message" extra. The image is parsed from that message's content. Glide loads, in order, the
 * attachment's own path, then the temp path for its file name, then the remote copy. A tap
 * anywhere closes the screen.
 */
package com.jalronex.tinsecret.chat.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;
import com.jalronex.tinsecret.chat.utils.OssUtils;

import java.io.File;

/**
 * Shows the picture of an image message ("message") full screen: the local file when this device
 * has it, else the stored original from the file store. A tap closes it.
 */
public class ImageWatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // The ImageView is not clickable, so taps on the picture reach this listener too.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a "message" extra, the screen closes straight away.
        IMessage message = (IMessage) getIntent().getSerializableExtra("message");
        if (message == null) {
            finish();
            return;
        }
        ImageAttachment attachment = ImageAttachment.parseJson(message.getContent());
        String localPath = attachment.getFilePath();
        // When the stored path is null or gone, this falls back to the temp path derived from the
        // attachment's file name.
        if (localPath == null || !FileUtils.fileExists(localPath)) {
            localPath = ImageAttachment.getTempPath(attachment.getFileName());
        }
        // Checks the fallback path as well; only when neither file exists does it load from the
        // network.
        if (FileUtils.fileExists(localPath)) {
            Glide.with(this).load(new File(localPath)).into(imageView);
        } else {
            // The remote address is ImApi.sourceUrl, then OssUtils.IMAGE_DIR, then the file name,
            // joined with no separator added.
            Glide.with(this).load(ImApi.sourceUrl + OssUtils.IMAGE_DIR + attachment.getFileName()).into(imageView);
        }
    }
}
