/*
 * Fetches sticker images over HTTP into local sticker paths and records them in the local
 * database. download() is the core step: it maps a url to a path through StickerManager, skips
 * files already present, streams the response into a ".tmp" file and renames it into place, so the
 * final path never holds a half-written file. The single-sticker methods report through CallBack
 * or save the sticker. downloadCategory walks the stickers in order, then upserts the Category row
 * and reloads the panel. Every request is synchronous.
 */
package com.jalronex.tinsecret.chat.sdk.utils;

import android.util.Log;

import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMCategory;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads sticker files into the sticker directory (StickerManager) and records the stickers
 * and categories the user adds. All calls block; callers run them on a pool thread.
 */
public class FileDownloadUtils {

    private static final String TAG = "FileDownloadUtils";

    /**
     * One shared client serves every download, with a 20-second connect timeout and a 60-second
     * read timeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Callbacks run on the thread that made the blocking call, not on the main thread.
     */
    public abstract static class CallBack {
        protected abstract void onSuccess();

        protected abstract void onFailure();
    }

    /**
     * Stores the file at the sticker path url (skipped when already there); true when present.
     */
    private static boolean download(String url) {
        // StrUtil.isNull also rejects the text "null", so a JSON null never becomes a request.
        if (StrUtil.isNull(url)) {
            return false;
        }
        File file = new File(StickerManager.getInstance().getStickerBitmapPath(url));
        // A zero-length file counts as missing, so an earlier empty result is fetched again.
        if (file.exists() && file.length() > 0) {
            return true;
        }
        // The url serves twice: as the key to the local path and, through ImApi.getStickGif, as
        // the remote address.
        Request request = new Request.Builder().url(ImApi.getStickGif(url)).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return false;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // If renameTo returns false, the method reports failure and the temp file stays
            // behind.
            File temp = new File(file.getAbsolutePath() + ".tmp");
            InputStream in = body.byteStream();
            FileOutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.flush();
            } finally {
                // Closing in finally releases the file even when reading throws. The body stream
                // closes together with the response.
                out.close();
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            Log.e(TAG, "download: " + url, e);
            return false;
        }
    }

    public static void downloadStickUrlSync(String url, CallBack callBack) {
        if (download(url)) {
            callBack.onSuccess();
        } else {
            callBack.onFailure();
        }
    }

    /**
     * Downloads the sticker's file and records it.
     */
    public static void downloadStickUrlSync(IMSticker sticker) {
        // The sticker is saved only when its image is on disk, so no row points at a missing file.
        if (download(sticker.getUrl())) {
            Sticker.save(sticker);
        }
    }

    public static void downloadStickThumbnailSync(IMSticker sticker) {
        // The result is ignored; a missing thumbnail is not treated as an error.
        download(sticker.getThumbnailUrl());
    }

    /**
     * Downloads a whole category (cover, stickers, thumbnails), records it and reloads the panel.
     */
    public static void downloadCategory(IMCategory imCategory, CallBack callBack) {
        try {
            // The cover's result is ignored; a failed cover does not stop the category.
            download(imCategory.getCoverUrl());
            if (imCategory.getImStickers() != null) {
                for (IMSticker sticker : imCategory.getImStickers()) {
                    // The category id is set before Sticker.save, so each saved row links to its
                    // category.
                    sticker.setCategoryId(imCategory.getId());
                    // The first sticker that fails aborts the rest. Stickers saved before it stay,
                    // but no Category row is written.
                    if (!download(sticker.getUrl())) {
                        callBack.onFailure();
                        return;
                    }
                    if (!StrUtil.isNull(sticker.getThumbnailUrl())) {
                        download(sticker.getThumbnailUrl());
                    }
                    Sticker.save(sticker);
                }
            }
            // Reusing the existing row makes saveOrUpdate update it instead of adding a second row
            // with the same categoryId.
            Category category = Category.findByCategoryId(imCategory.getId());
            if (category == null) {
                category = new Category();
            }
            category.setCategoryId(imCategory.getId());
            category.setName(imCategory.getName());
            category.setCoverUrl(imCategory.getCoverUrl());
            category.saveOrUpdate("categoryId=?", String.valueOf(imCategory.getId()));
            // update skips fields at their default value, so a category removed before is
            // revived explicitly.
            Category revived = new Category();
            revived.setToDefault(Category.COL_DELETED);
            revived.updateAll("categoryId=?", String.valueOf(imCategory.getId()));
            // The reload runs after all database writes, so the panel sees the new category.
            StickerManager.getInstance().reloadStickCategory();
            callBack.onSuccess();
        } catch (Exception e) {
            Log.e(TAG, "downloadCategory: ", e);
            callBack.onFailure();
        }
    }
}
