/*
 * Downloads images into the app's external cache for sharing, removes them again, and checks
 * whether a package is installed. saveImageToSdCard names each file with createStableImageFile and
 * getImageName, so one URL always maps to one cache file that later calls reuse; deleteDir removes
 * cached files whose path contains IMAGE_NAME.
 */
package com.jalronex.tinsecret.shareNine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalronex.tinsecret.base.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Tools {


    public static int i;

    //保存图片到sdcard
    public static final File saveImageToSdCard(Context context, String addr) {
        // Becomes true only after the PNG is written; any exception, such as a bad URL or a
        // network or disk error, ends in a null return.
        boolean flag = false;
        File file = null;
        try {
            file = createStableImageFile(context, addr);
            // Cache hit: an existing file with the same last segment is returned without a network
            // call.
            if (file.exists()) {
                return file;
            }
            URL url = new URL(addr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            Bitmap bm;
            try (InputStream in = conn.getInputStream()) {
                bm = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
            // decodeStream gives null when the data is not an image; no file is written then.
            if (bm == null) {
                return null;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag ? file : null;
    }

    public static File createStableImageFile(Context context, String img) throws IOException {
        String imageName = getImageName(img);
        File storageDir = context.getExternalCacheDir();
        return new File(storageDir, imageName);
    }

    public static String getImageName(String img_guide){
        // Keeps the text after the last slash: a/b/c.png gives c.png, and since split drops
        // trailing empty parts, a/b/ gives b.
        String[] strs = img_guide.split("/");
        return strs[strs.length-1];
    }

    public static String IMAGE_NAME = "iv_share_";
    public  static void deleteDir(Context context){
        File storageDir = context.getExternalCacheDir();
        if (storageDir ==null){
            return;
        }
        if(storageDir.exists()&&storageDir.isDirectory()){
            for(File f:storageDir.listFiles()){
                // Matches anywhere in the absolute path; only the top level of the cache directory
                // is scanned.
                if (f.getAbsolutePath().contains(IMAGE_NAME)){
                    LogUtils.i("sharemore==",f.getAbsolutePath()+"===="+f.getAbsolutePath().contains(IMAGE_NAME));
                    f.delete();
                }
            }
        }
    }
    //判断app是否已安装
    public static boolean isAppAvilible(Context mContext, String mType) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        //逐一比较已安装应用的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(mType)) {
                    return true;
                }
            }
        }
        return false;
    }

}
