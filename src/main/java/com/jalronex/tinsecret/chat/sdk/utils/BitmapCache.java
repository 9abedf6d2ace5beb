package com.jalronex.tinsecret.chat.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Memory cache of decoded avatar bitmaps, keyed by an int (the user id).
 */
public class BitmapCache {

    private static final BitmapCache ourInstance = new BitmapCache();

    public static BitmapCache getInstance() {
        return ourInstance;
    }

    private final LruCache<Integer, Bitmap> cache;

    private BitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        cache = new LruCache<Integer, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * The cached bitmap for key, else decodes path and caches it; null when the file can't be read.
     */
    public Bitmap getBitmap(String path, int key) {
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void clearCache() {
        cache.evictAll();
    }
}
