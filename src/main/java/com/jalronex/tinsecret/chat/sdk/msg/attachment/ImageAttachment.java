/*
 * Describes an image sent in chat. The constructor reads the image's pixel bounds, size and name
 * from a local file and embeds a Base64 string of the stored thumbnail. toJson and parseJson move
 * width, height, size, data and fileName through JSON, using the shared key constants. The static
 * helpers map a file name to read or write paths in temp or thumbnail storage through
 * StorageUtils.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import com.jalronex.tinsecret.chat.sdk.utils.Base64Img;
import com.jalronex.tinsecret.chat.sdk.utils.BitmapDecoder;
import com.jalronex.tinsecret.chat.sdk.utils.StorageType;
import com.jalronex.tinsecret.chat.sdk.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

public class ImageAttachment implements MsgAttachment {
    /**
     * toJson and parseJson both use these keys, so renaming one changes the JSON format in both
     * directions.
     */
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String  SIZE = "size";
    public static final String DATA = "data";
    public static final String FILENAME = "fileName";

    private int width;
    private int height;
    private long size;
    private String data;
    private String fileName;
    /**
     * Set only by the file constructor or setFilePath; toJson leaves it out, so a parsed
     * attachment has it null.
     */
    private String filePath;


    public ImageAttachment() {
        super();
    }

    public ImageAttachment(File file) {
        // Index 0 is taken as the width and index 1 as the height.
        int bounds[] = BitmapDecoder.decodeBound(file);
        this.fileName = file.getName();
        // Integer division truncates: a 1536-byte file records size 1, and anything under 1024
        // bytes records 0.
        this.size = file.length() / 1024;//计算出kb大小
        this.width = bounds[0];
        this.height = bounds[1];
        // The data is read from the thumbnail storage path for the same file name, not from the
        // given file, so it reflects whatever thumbnail is stored under that name when the
        // attachment is built.
        this.data = Base64Img.GetImageStrFromPath(getThumbPath(file.getName())); //将图片生成字符串
        this.filePath = file.getPath();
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
            json.put(DATA, data);
            json.put(FILENAME, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    public static ImageAttachment parseJson(String json) {
        ImageAttachment imageAttachment = new ImageAttachment();

        try {
            JSONObject object = new JSONObject(json);
            // Missing keys fall back to 0 or ""; a parse failure only prints a stack trace and
            // returns the object with the fields read so far.
            imageAttachment.setWidth(object.has(WIDTH) ? object.getInt(WIDTH) : 0);
            imageAttachment.setHeight(object.has(HEIGHT) ? object.getInt(HEIGHT) : 0);
            imageAttachment.setSize(object.has(SIZE) ? object.getLong(SIZE) : 0);
            imageAttachment.setData(object.has(DATA) ? object.getString(DATA) : "");
            imageAttachment.setFileName(object.has(FILENAME) ? object.getString(FILENAME) : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageAttachment;
    }

    public static String getTempPath(String filename) {
        return StorageUtils.getReadPath(filename, StorageType.TYPE_TEMP);
    }

    public static String getWritableTempPath(String filename) {
        return StorageUtils.getWritePath(filename, StorageType.TYPE_TEMP);
    }

    public static String getThumbPath(String filename) {
        return StorageUtils.getReadPath(filename, StorageType.TYPE_THUMB_IMAGE);
    }
    public static String getWritableThumbPath(String filename) {
        return StorageUtils.getWritePath(filename, StorageType.TYPE_THUMB_IMAGE);
    }
}
