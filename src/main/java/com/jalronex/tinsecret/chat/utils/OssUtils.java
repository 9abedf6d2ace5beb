package com.jalronex.tinsecret.chat.utils;

import android.content.Context;
import android.util.Log;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.Config;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.VideoAttachment;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.AttachmentStore;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads chat files to the file store (ImApi.sourceUrl + object key), the place the receivers
 * download them from: voice "im/<name>.amr", images "im/image/<file>", videos "im/video/<file>",
 * files "im/files/<remote>". Voice and image messages are sent once their file is stored.
 */
public class OssUtils {

    private static final String TAG = "OssUtils";

    public static final String IMAGE_DIR = "im/image/";
    public static final String VIDEO_DIR = "im/video/";
    public static final String FILE_DIR = "im/files/";
    public static final String DB_DIR = "im/db/";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Context context;

    public OssUtils(Context context) {
        this.context = context;
    }

    /**
     * PUTs the file under the object key; true when the store accepted it. It blocks: callers run it
     * on a pool thread.
     */
    public boolean putObject(String localPath, String objectKey) {
        File file = new File(localPath);
        if (!file.exists()) {
            return false;
        }
        Request request = new Request.Builder()
                .url(ImApi.sourceUrl + objectKey)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "putObject: " + objectKey, e);
            return false;
        }
    }

    private void uploadThenSend(final String localPath, final String objectKey, final IMessage message) {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                if (putObject(localPath, objectKey)) {
                    if (message != null) {
                        new MessageTask().sendMsg(message);
                    }
                } else {
                    UIUtils.showToast(context, UIUtils.getString(R.string.str_upload_fail));
                }
            }
        });
    }

    /**
     * Voice message: stores the recording, then sends the message.
     */
    public void upload(String localPath, IMessage message) {
        uploadThenSend(localPath, Config.getObjectKey(message.getContent()), message);
    }

    /**
     * Image message: stores the picture under its file name, then sends the message.
     */
    public void uploadImg(ImageAttachment attachment, IMessage message) {
        uploadThenSend(attachment.getFilePath(), IMAGE_DIR + attachment.getFileName(), message);
    }

    /**
     * File message (already sent): stores the file under its remote name.
     */
    public void uploadFileMsg(File file, String remote, IMessage message) {
        uploadThenSend(file.getAbsolutePath(), FILE_DIR + remote, null);
    }

    /**
     * Video message (already sent): stores the video under its file name.
     */
    public void uploadVideo(VideoAttachment attachment) {
        uploadThenSend(attachment.getFilePath(), VIDEO_DIR + attachment.getFileName(), null);
    }

    /**
     * Video message (already sent): copies the video to dstPath when they differ, then stores
     * it under name.
     */
    public void compressAndUploadVideo(final String srcPath, final String dstPath, final String name) {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                if (!srcPath.equals(dstPath) && AttachmentStore.copy(srcPath, dstPath) < 0) {
                    UIUtils.showToast(context, UIUtils.getString(R.string.str_upload_fail));
                    return;
                }
                if (!putObject(dstPath, VIDEO_DIR + name)) {
                    UIUtils.showToast(context, UIUtils.getString(R.string.str_upload_fail));
                }
            }
        });
    }

    /**
     * Stores a copy of the user's chat database for error reports.
     */
    public void uploadDbFile(final String localPath, final String objectKey) {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                if (!putObject(localPath, DB_DIR + objectKey)) {
                    Log.e(TAG, "uploadDbFile failed: " + objectKey);
                }
            }
        });
    }
}
