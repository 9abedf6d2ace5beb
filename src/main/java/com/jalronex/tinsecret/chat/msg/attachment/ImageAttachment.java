/*
 * Carries the payload of an image message. The File constructor reads the pixel size, takes the
 * size in KB, and embeds the thumbnail stored under the same file name as Base64 data. toJson and
 * parseJson move width, height, size, data and fileName under the shared key constants; filePath
 * stays local. The static helpers map a file name to temp-storage and thumbnail-storage paths.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import com.jalronex.tinsecret.chat.utils.Base64Img;
import com.jalronex.tinsecret.chat.utils.BitmapDecoder;
import com.jalronex.tinsecret.chat.utils.StorageType;
import com.jalronex.tinsecret.chat.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

public class ImageAttachment implements MsgAttachment {

    /**
     * These keys are shared by toJson and parseJson, so renaming one changes the wire format in
     * both directions.
     */
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String SIZE = "size";
    public static final String DATA = "data";
    public static final String FILENAME = "fileName";

    private int width;
    private int height;
    private long size;
    private String data;
    private String fileName;
    private String filePath;


    public ImageAttachment() {
    }

    public ImageAttachment(File file) {
        // The first bound element is read as the width and the second as the height.
        int[] bound = BitmapDecoder.decodeBound(file);
        fileName = file.getName();
        // Integer division drops the remainder, so 1500 bytes gives 1 and anything under 1024
        // gives 0.
        size = file.length() / 1024;
        width = bound[0];
        height = bound[1];
        // Reads the thumbnail, not the original image. The thumbnail must already exist in
        // thumbnail storage under the same file name before this constructor runs.
        data = Base64Img.GetImageStrFromPath(getThumbPath(file.getName()));
        filePath = file.getPath();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(WIDTH, width);
            json.put(HEIGHT, height);
            json.put(SIZE, size);
            // data holds the whole Base64 thumbnail, so it usually dominates the size of the JSON.
            json.put(DATA, data);
            json.put(FILENAME, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static ImageAttachment parseJson(String data) {
        ImageAttachment attachment = new ImageAttachment();
        try {
            JSONObject json = new JSONObject(data);

            // Missing keys default to 0 or "", so a payload with only fileName still parses.
            attachment.setWidth(json.has(WIDTH) ? json.getInt(WIDTH) : 0);
            attachment.setHeight(json.has(HEIGHT) ? json.getInt(HEIGHT) : 0);
            attachment.setSize(json.has(SIZE) ? json.getLong(SIZE) : 0);
            attachment.setData(json.has(DATA) ? json.getString(DATA) : "");
            // fileName is cleaned the same way as in the file attachment, so a received name can't
            // add directory parts to a local path.
            attachment.setFileName(json.has(FILENAME) ? toFileNamePart(json.getString(FILENAME)) : "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }


    private static String toFileNamePart(String value) {
        String result = value.replace('/', '_').replace('\\', '_');
        return ".".equals(result) || "..".equals(result) ? result.replace('.', '_') : result;
    }

    /**
     * The temp pair and the thumbnail pair each give a read path and a writable path for the same
     * file name. The constructor uses only the thumbnail read path.
     */
    public static String getTempPath(String filename){
        return StorageUtils.getReadPath(filename, StorageType.TYPE_TEMP);
    }

    public static String getWritableTempPath(String filename){
        return   StorageUtils.getWritePath(filename, StorageType.TYPE_TEMP);
    }

    public static String getThumbPath(String filename) {
        return StorageUtils.getReadPath(filename, StorageType.TYPE_THUMB_IMAGE);
    }
    public static String getWritableThumbPath(String filename){
        return   StorageUtils.getWritePath(filename, StorageType.TYPE_THUMB_IMAGE);
    }

}
