/*
 * Copies a picked file into the chat's save directory in an AsyncTask, naming it from the
 * attachment's name and extension. The resulting File goes to Callback.sendFile on the UI thread.
 * If the copy fails, the source file is sent instead. A missing source or an exception sends
 * nothing.
 */
package com.jalronex.tinsecret.chat.utils.help;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.utils.AttachmentStore;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.io.File;

/**
 * Prepares a picked file for sending: keeps a copy in chat file storage under its shown name (so
 * the sender can open it from the chat), then hands the file over on the UI thread.
 */
public class SendFileHelper {

    private static final String TAG = "SendFileHelper";

    public interface Callback {
        void sendFile(File file);
    }

    /**
     * The File result of doInBackground is handed to onPostExecute. A null result means nothing is
     * sent.
     */
    public static class SendFileTask extends AsyncTask<Void, Void, File> {

        /**
         * The activity is held until the task ends and is checked before the callback runs.
         */
        private final Activity activity;
        private final FileAttachment attachment;
        private final Callback callback;

        public SendFileTask(Activity activity, FileAttachment attachment, Callback callback) {
            this.activity = activity;
            this.attachment = attachment;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                File source = new File(attachment.getPath());
                // A missing source returns null, so no callback and no message follow.
                if (!source.exists()) {
                    return null;
                }
                // Name "report" with ext "pdf" gives "report.pdf"; an empty ext gives "report".
                String name = StrUtil.isEmpty(attachment.getExt()) ? attachment.getName()
                        : attachment.getName() + "." + attachment.getExt();
                String dest = attachment.getParentPathForSave() + name;
                // A negative return from copy is taken as failure, and the original path is sent
                // so the message still goes out.
                if (AttachmentStore.copy(source.getAbsolutePath(), dest) < 0) {
                    return source;
                }
                return new File(dest);
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: ", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Nothing is delivered once the activity is finishing, or when the file or callback is
            // null.
            if (file != null && activity != null && !activity.isFinishing() && callback != null) {
                callback.sendFile(file);
            }
        }
    }
}
