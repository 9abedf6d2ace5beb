/*
 * Stores and reads single string values through a DiskLruCache in the productDetails folder of the
 * app cache directory. The lazily created singleton holds no cache handle: addDiskCache and
 * getDiskCache each open the cache through getDLCache and close it before returning.
 */
package com.telrilor.library.diskCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.telrilor.library.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 硬盘缓存工具类，封装增、查方法
 */

public class DiskCacheManager {
    private static final int valueCount=1;
    private static final int appVersion=1;
    /**
     * Size cap of 30 * 1024 * 1024 = 31,457,280 bytes, beyond which the library evicts least
     * recently used entries.
     */
    private static final int maxSize=30*1024*1024;
    private volatile static DiskCacheManager mInstance;

    private DiskCacheManager() {
    }
    public static DiskCacheManager getInstance() {
        // Double-checked locking: because the field is volatile, the second check inside the lock
        // sees an instance that another thread has already published.
        if (mInstance == null) {
            synchronized (DiskCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new DiskCacheManager();
                }
            }
        }
        return mInstance;
    }

    public void addDiskCache(String key,String value) throws IOException{
        DiskLruCache dlCache=getDLCache();
        try {
            DiskLruCache.Editor editor=dlCache.edit(key);
            OutputStream outputStream=editor.newOutputStream(0);
            try {
                // The bytes use the platform default charset and go to slot 0, the only slot,
                // since valueCount is 1.
                outputStream.write(value.getBytes());
            } finally {
                outputStream.close();
            }
            editor.commit();
        } finally {
            dlCache.close();
        }
    }

    public String getDiskCache(String key) throws IOException{
        DiskLruCache dlCache=getDLCache();
        DiskLruCache.Snapshot snapshot=dlCache.get(key);
        if (snapshot==null){
            dlCache.close();
            return null;
        }
        String value=snapshot.getString(0);
        dlCache.close();
        return value;
    }

    private DiskLruCache getDLCache() throws IOException{
        File cacheDir=BaseApplication.getInstance().getCacheDir();
        File file=new File(cacheDir,"productDetails");
        if (!file.exists()){
            file.mkdir();
        }
        return DiskLruCache.open(file,appVersion,valueCount,maxSize);
    }

}
