/*
 * Writes image bytes to a "TSTImg" folder on external storage, naming each file with a timestamp.
 * savePicture loads a URL through Glide as a byte array and passes the bytes to savaFileToSD in
 * the load callback. Only the Context constructor sets context and dateFormat, and both are needed
 * by savePicture and savaFileToSD.
 */
package com.jalronex.tinsecret;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDFileHelper {
    private Context context;
    private SimpleDateFormat dateFormat;

    public SDFileHelper() {

    }

    public SDFileHelper(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    }

    /**
     * Holds the path written by the most recent Glide callback; savePicture returns whatever value
     * it has at the moment it returns.
     */
    String result = "";

    public String savePicture(String url) {
        Glide.with(context).as(byte[].class).load(url).into(new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                try {
                    // Runs when Glide delivers the bytes; a failed write is only printed and
                    // leaves result unchanged.
                    result = savaFileToSD(resource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return result;
    }

    /**
     * save the image in the device
     */
    public String savaFileToSD(byte[] data) throws Exception {
        String path = Environment.getExternalStorageDirectory().getCanonicalPath();
        String filePath = path + "/" + "TSTImg";
        File file1 = new File(filePath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        // The name has second precision, e.g. 14 digits plus ".jpg", so two saves within the same
        // second get the same name and the later write replaces the earlier file.
        String fileName = dateFormat.format(new Date()) + ".jpg";
        filePath = filePath + "/" + fileName;
        FileOutputStream file_stream = new FileOutputStream(filePath);
        try {
            file_stream.write(data);
        } finally {
            file_stream.close();
        }
        return filePath;
    }

}
