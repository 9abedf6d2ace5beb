/*
 * Prepares a chosen picture for an image message in an AsyncTask. It gives the picture a random
 * .jpg name, then either copies the original or decodes and shrinks it to MAX_SIDE on its longest
 * side and writes it as JPEG at quality 85. A THUMB_SIDE thumbnail is then written at quality 70,
 * made from that output. scaled() and write() are the shared decode and encode steps. The file and
 * the original flag go to Callback.sendImage on the UI thread, unless the task failed or the
 * activity is finishing.
 */
package com.jalronex.tinsecret.chat.utils.help;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.jalronex.tinsecret.chat.imagePicker.bean.ImageItem;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.utils.AttachmentStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Prepares a picked picture for sending: copies it (original) or scales it down (otherwise) into
 * chat temp storage and writes its thumbnail, then hands the file over on the UI thread.
 */
public class SendImageHelper {

    private static final String TAG = "SendImageHelper";
    /** Longest side of a picture sent not as original. */
    private static final int MAX_SIDE = 1280;
    /** Longest side of the thumbnail carried in the message. */
    private static final int THUMB_SIDE = 200;

    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    public static class SendImageTask extends AsyncTask<Void, Void, File> {

        private final Activity activity;
        private final boolean isOrig;
        private final ImageItem item;
        private final Callback callback;

        public SendImageTask(Activity activity, boolean isOrig, ImageItem item, Callback callback) {
            this.activity = activity;
            this.isOrig = isOrig;
            this.item = item;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                // A UUID without dashes is 32 hex characters. The same name is used for the
                // picture and its thumbnail path, which pairs them.
                String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                String dest = ImageAttachment.getWritableTempPath(name);
                if (isOrig) {
                    // An original picture is copied byte for byte, without decoding.
                    if (AttachmentStore.copy(item.path, dest) < 0) {
                        return null;
                    }
                } else {
                    // A null bitmap means the file couldn't be decoded, and the task ends with
                    // nothing sent.
                    Bitmap bitmap = scaled(item.path, MAX_SIDE);
                    if (bitmap == null) {
                        return null;
                    }
                    write(bitmap, dest, 85);
                }
                // The thumbnail is made from the written file, not the source, so it matches what
                // is sent. A failed thumbnail does not fail the task.
                Bitmap thumb = scaled(dest, THUMB_SIDE);
                if (thumb != null) {
                    write(thumb, ImageAttachment.getWritableThumbPath(name), 70);
                }
                return new File(dest);
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: ", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null && activity != null && !activity.isFinishing() && callback != null) {
                callback.sendImage(file, isOrig);
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes at a power-of-two
     * sample size. An exact scale follows only when the result is still larger than maxSide.
     */
    static Bitmap scaled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Sampling keeps doubling while the longest side exceeds twice maxSide. A 4000x3000 image
        // with maxSide 1280: 4000 > 2560 gives sample 2, and 2000 ≤ 2560 stops. The decode is
        // about 2000x1500, which the scale step brings to 1280x960.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A bitmap already within maxSide is returned as decoded, with no extra copy.
        if (longest <= maxSide) {
            return bitmap;
        }
        float scale = maxSide / (float) longest;
        // Math.max(1, …) keeps a very thin image from scaling to a zero side, which
        // createScaledBitmap rejects. Filtering smooths the downscale.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /**
     * Creates missing parent directories, encodes JPEG at the given quality and closes the stream
     * in finally, even if writing throws.
     */
    static void write(Bitmap bitmap, String path, int quality) throws java.io.IOException {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
