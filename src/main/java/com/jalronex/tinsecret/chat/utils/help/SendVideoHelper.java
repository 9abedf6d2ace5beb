/*
 * Copies a chosen video to a new random file name in the video attachment store, saves a frame
 * from the copy as a thumbnail under the same name, and returns the copied file. SendVideoTask
 * does the copy and the frame grab in doInBackground. onPostExecute then passes the file and the
 * unchanged isOrig flag to Callback.sendImage, but only if the activity is still alive. A failure
 * before the copy completes gives null and no callback, while a thumbnail failure is only logged.
 */
package com.jalronex.tinsecret.chat.utils.help;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import com.jalronex.tinsecret.chat.imagePicker.bean.ImageItem;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.VideoAttachment;
import com.jalronex.tinsecret.chat.sdk.utils.AttachmentStore;

import java.io.File;
import java.util.UUID;

/**
 * Prepares a picked or recorded video for sending: copies it into chat video storage under a new
 * name and writes its first frame as the thumbnail, then hands the file over on the UI thread.
 */
public class SendVideoHelper {

    private static final String TAG = "SendVideoHelper";

    /**
     * Called at most once per task, from onPostExecute on the UI thread, with the copied file.
     */
    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    public static class SendVideoTask extends AsyncTask<Void, Void, File> {

        private final Activity activity;
        private final boolean isOrig;
        private final ImageItem item;
        private final Callback callback;

        public SendVideoTask(Activity activity, boolean isOrig, ImageItem item, Callback callback) {
            this.activity = activity;
            this.isOrig = isOrig;
            this.item = item;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                // Only the last path segment is looked at, so dots in folder names never affect
                // the extension: "clip.mov" keeps ".mov", and a name with no dot gets ".mp4".
                String fileName = new File(item.path).getName();
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".mp4";
                // A random UUID with its dashes removed, plus the extension, names both the copy
                // and its thumbnail, which keeps the two paired.
                String name = UUID.randomUUID().toString().replace("-", "") + ext;
                String dest = VideoAttachment.getWritableTempPath(name);
                // A negative result from the copy counts as failure, and nothing is sent.
                if (AttachmentStore.copy(item.path, dest) < 0) {
                    return null;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The frame is read from the copy, not from the source. Any error here is logged,
                // and the video is still returned without a thumbnail.
                try {
                    retriever.setDataSource(dest);
                    Bitmap frame = retriever.getFrameAtTime();
                    if (frame != null) {
                        SendImageHelper.write(frame, VideoAttachment.getWritableThumbPath(name), 70);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "thumbnail: ", e);
                } finally {
                    // release() has its own guard so that an error while freeing the retriever
                    // cannot turn a successful copy into null.
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                return new File(dest);
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: ", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Delivery is skipped when the activity is finishing, so nothing is sent from a screen
            // that is closing.
            if (file != null && activity != null && !activity.isFinishing() && callback != null) {
                callback.sendImage(file, isOrig);
            }
        }
    }
}
