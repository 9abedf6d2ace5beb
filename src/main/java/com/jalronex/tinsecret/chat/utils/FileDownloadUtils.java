/*
 * Downloads chat files, user avatars and the sensitive-word list over one shared OkHttp client,
 * and saves each response to local storage through writeBody. downLoad and downloadAvatar enqueue
 * their request, finish on an OkHttp worker thread, and then hand the result to the UI thread,
 * where the adapter plays the audio or the ImageView shows the bitmap. syncUserAvator checks for a
 * stored avatar file, reads the avatar address from the user-info endpoint and passes it to
 * downloadAvatar. downloadSensitive runs on the caller's thread and, once the file is written,
 * records the version and reloads the filter.
 */
package com.jalronex.tinsecret.chat.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.jalronex.tinsecret.chat.adapter.ChatAdapter;
import com.jalronex.tinsecret.chat.sdk.Config;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.utils.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FileDownloadUtils {

    public static final String TAG = FileDownloadUtils.class.getName() + "TAG";

    /**
     * Shared by every request in this class, so all of them use one connection pool and one
     * dispatcher.
     */
    static OkHttpClient client = new OkHttpClient();

    /**
     * Fetches the file named by the message content from ImApi.sourceUrl, saves it at
     * Config.getLocalFilePath for that content, and then asks the adapter to play it. A failed
     * call is only logged, and a non-2xx response ends quietly, so nothing is played in either
     * case.
     */
    public static void downLoad(final IMessage item,
                                final ChatAdapter chatAdapter, final LQRViewHolderForRecyclerView help) {
        okhttp3.Request request = new Request.Builder()
                .url(ImApi.sourceUrl + Config.getObjectKey(item.getContent()))
                .get()
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        Log.d("", "onFailure: " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        try {
                            // A non-2xx status returns before any file is touched; the finally
                            // block below still closes the body.
                            if (!response.isSuccessful()) {
                                return;
                            }

                            File dir = new File(Config.dir);
                            if (!dir.exists()) {
                                // mkdir creates only the last directory level, so the parent of
                                // Config.dir must already exist; if the directory is still
                                // missing, the write below throws and the catch logs it.
                                dir.mkdir();
                            }
                            File file = new File(Config.getLocalFilePath(item.getContent()));
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // writeBody deletes the file if the copy breaks off and then rethrows,
                            // so playAudio is reached only after a complete write.
                            writeBody(body, file);
                            // onResponse runs on an OkHttp worker thread; posting to the main
                            // looper moves playAudio onto the UI thread, and the delay of 0 only
                            // queues it.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatAdapter.playAudio(help, item);
                                }
                            }, 0);
                        } catch (IOException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            // Closing the body in finally releases the connection on every path,
                            // the early return included.
                            if (body != null) {
                                body.close();
                            }
                        }
                    }
                });
    }


    /**
     * The file name is the uppercased Md5Util.toLong string of the decimal id plus .png, under
     * urlForUserAvatar. downloadAvatar writes the same name and BitmapCache reads it, so those
     * calls must stay in step.
     */
    public static boolean isExistsAvator(long id) {
        String md5 = Md5Util.toLong(String.valueOf(id)).toUpperCase();
        File file = new File(AppStatusManager.urlForUserAvatar + "/" + md5 + ".png");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Starts a download only when the id is nonzero and no avatar file is stored yet. A stored
     * file is never refreshed here, and in that case the ImageView is left untouched.
     */
    public static void syncUserAvator(final long id, final ImageView imageView) {
        if (id == 0) {
            return;
        }
        if (isExistsAvator(id)) {
            return;
        }
        okhttp3.Request request = new Request.Builder()
                .url("https://" + AppStatusManager.RN_SERVER + "/users/userInfo?id=" + id)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                ResponseBody body = response.body();
                String respon = body.string();
                try {
                    JSONObject jsonRespon = null;

                    jsonRespon = new JSONObject(respon);

                    Boolean status = jsonRespon.getBoolean("status");
                    // A download starts only when status is true and data.avatar is neither blank
                    // nor the text "null". A missing key makes the JSON getters throw, and that
                    // ends the callback with nothing done.
                    if (status) {
                        String avatar = jsonRespon.getJSONObject("data").getString("avatar");
                        if (!StringUtil.isBlank(avatar) && !"null".equals(avatar)) {
                            downloadAvatar(avatar, id, imageView);
                        }
                    }
                } catch (Exception e) {
                    // an unreadable response is ignored
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }

    /**
     * 下载用户头像，保存到本地后显示在 imageView 上
     *
     * @param avatar    头像地址
     * @param id        用户 id
     * @param imageView
     */
    public static void downloadAvatar(String avatar, final long id, final ImageView imageView) {
        // A blank address returns at once, with no request sent and no change to the ImageView.
        if (StringUtil.isBlank(avatar)) {
            return;
        }
        okhttp3.Request request = new Request.Builder()
                .url(ImApi.getAvatar(avatar))
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    File dir = new File(AppStatusManager.urlForUserAvatar);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // This is the same name that isExistsAvator checks, so after a finished
                    // download, later syncUserAvator calls for this id return early.
                    final String md5 = Md5Util.toLong(String.valueOf(id)).toUpperCase();
                    File file = new File(AppStatusManager.urlForUserAvatar + "/" + md5 + ".png");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    writeBody(body, file);
                    // post runs the bitmap load and setImageBitmap on the UI thread that owns the
                    // view, because this callback runs on an OkHttp worker.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap is read from the file just written, and the key is the id
                            // cut to int by Long.intValue, which keeps only its low 32 bits.
                            Bitmap bitmap = BitmapCache.getInstance().getBitmap
                                    (AppStatusManager.urlForUserAvatar + "/" + md5 + ".png",
                                            Long.valueOf(id).intValue());
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }

    /**
     * Downloads the sensitive-word list of the given version (one word a line) to
     * <download dir>/sensitive.txt, records the version and reloads the filter. Runs on the
     * calling thread.
     */
    public static void downloadSensitive(int version) {
        Request request = new Request.Builder()
                .url(ImApi.getSensitiveWordsUrl(version))
                .get()
                .build();
        ResponseBody body = null;
        FileOutputStream outputStream = null;
        try {
            // execute blocks the calling thread until the response arrives, and the copy loop
            // below blocks until the whole body has been read.
            Response response = client.newCall(request).execute();
            body = response.body();
            if (!response.isSuccessful()) {
                return;
            }
            // getDownloadDir is joined to the file name with no separator, so its result must end
            // with one. FileOutputStream replaces any older sensitive.txt.
            File file = new File(com.jalronex.tinsecret.chat.sdk.utils.FileUtils.getDownloadDir() + "sensitive.txt");
            outputStream = new FileOutputStream(file);
            InputStream inputStream = body.byteStream();
            byte[] b = new byte[2048];
            int len;
            while ((len = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, len);
            }
            outputStream.flush();
            // The version is recorded and the filter reloaded only after the whole file has been
            // written and flushed. An exception before this point leaves the stored version as it
            // was.
            com.jalronex.tinsecret.chat.sdk.db.ConfigHelper.setConfig(
                    com.jalronex.tinsecret.chat.sdk.common.ConfigKey.SENSITIVE_VERSION, String.valueOf(version));
            com.jalronex.tinsecret.chat.sdk.sensitive.SensitiveUtils.getInstance().reload();
        } catch (Exception e) {
            Log.e(TAG, "downloadSensitive: ", e);
        } finally {
            // The stream is closed in its own try, so a failure to close it cannot keep the body
            // from being closed.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (body != null) {
                body.close();
            }
        }
    }

    /**
     * Writes the body into the file in 2048-byte chunks; a copy that fails part-way deletes the
     * file, so that no partly written file is taken for a downloaded one.
     */
    private static void writeBody(ResponseBody body, File file) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        boolean written = false;
        try {
            InputStream inputStream = body.byteStream();
            byte[] b = new byte[2048];
            int len;
            while ((len = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, len);
            }
            outputStream.flush();
            inputStream.close();
            written = true;
        } finally {
            outputStream.close();
            // written becomes true only after the last read, the flush and the input close have
            // all succeeded; otherwise the file is removed and the exception still reaches the
            // caller.
            if (!written) {
                file.delete();
            }
        }
    }
}
