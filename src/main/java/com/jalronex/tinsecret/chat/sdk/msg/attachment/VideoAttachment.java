/*
 * Describes a video message attachment: width, height, size in megabytes, duration and file name.
 * The File constructor probes a local file through a short-lived MediaPlayer to fill these values.
 * toJson and parseJson move every field except filePath to and from JSON, so a parsed instance has
 * no local path. Static helpers map a file name to read or write paths in the temp, video and
 * thumbnail storage areas through StorageUtils.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import android.media.MediaPlayer;
import android.net.Uri;

import com.jalronex.tinsecret.chat.sdk.utils.StorageType;
import com.jalronex.tinsecret.chat.sdk.utils.StorageUtils;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 视频附件
 */
public class VideoAttachment implements MsgAttachment {

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";

    public static final String SIZE = "size";

    public static final String DURATION = "duration";

    public static final String FILENAME = "fileName";

    private int width;

    private int height;

    /**
     * Megabytes rounded to two decimals, as computed by the File constructor.
     */
    private double size;

    private String fileName;


    /**
     * Milliseconds, as returned by MediaPlayer.getDuration.
     */
    private long duration;

    /**
     * Local path of the probed file. It is set only by the File constructor or setFilePath and is
     * never written to JSON.
     */
    private String filePath;

    /**
     * 解析视频
     *
     * @param videoFile
     */
    public VideoAttachment(File videoFile) {
        // A null player, returned when the file cannot be opened, leaves duration, height and
        // width at 0. The player is released right after reading, so its native resources are not
        // held.
        MediaPlayer player = getVideoMediaPlayer(videoFile);
        long duration = player == null ? 0 : player.getDuration();//视频长度
        int height = player == null ? 0 : player.getVideoHeight();//视频高
        int width = player == null ? 0 : player.getVideoWidth();//视频宽
        if (player != null) {
            player.release();
        }
        String fileName = videoFile.getName();

        double size = 0;
        // Either branch divides the byte count by 1024 as a long, dropping the remainder, then
        // divides by 1024.0 and rounds half up to two places. For 1,500,000 bytes that is 1464 /
        // 1024.0 = 1.4297, stored as 1.43.
        if (videoFile.length() > 10 * 1024 * 1024) {
            size = new BigDecimal(videoFile.length() / 1024 / (double) 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//大小
        } else {
            size = new BigDecimal(videoFile.length() / 1024 / (double) 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//大小
        }
        this.duration = duration;
        this.height = height;
        this.width = width;
        this.fileName = fileName;
        this.size = size;
        this.filePath = videoFile.getPath();

    }

    public VideoAttachment() {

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

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toJson() {
        JSONObject attachmentObj = new JSONObject();
        try {
            attachmentObj.put(WIDTH, width);
            attachmentObj.put(HEIGHT, height);
            attachmentObj.put(SIZE, size);
            attachmentObj.put(DURATION, duration);
            attachmentObj.put(FILENAME, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachmentObj.toString();
    }

    public static VideoAttachment parseJson(String content) {
        // Missing keys default to 0 or to an empty file name. On invalid JSON the error is
        // printed; fields set before the failure keep their values, and the rest stay at their
        // defaults.
        VideoAttachment attachment = new VideoAttachment();
        try {
            JSONObject jsonObject = new JSONObject(content);
            attachment.setWidth(jsonObject.has(WIDTH) ? jsonObject.getInt(WIDTH) : 0);
            attachment.setHeight(jsonObject.has(HEIGHT) ? jsonObject.getInt(HEIGHT) : 0);
            attachment.setSize(jsonObject.has(SIZE) ? jsonObject.getDouble(SIZE) : 0);
            attachment.setFileName(jsonObject.has(FILENAME) ? jsonObject.getString(FILENAME) : "");
            attachment.setDuration(jsonObject.has(DURATION) ? jsonObject.getLong(DURATION) : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * 视频文件读取路径
     *
     * @param fileName
     * @return
     */
    public static String getTempPath(String fileName) {
        return StorageUtils.getReadPath(fileName, StorageType.TYPE_TEMP);
    }

    /**
     * 视频文件发送中路径
     *
     * @param fileName
     * @return
     */
    public static String getWritableTempPath(String fileName) {
        return StorageUtils.getWritePath(fileName, StorageType.TYPE_TEMP);
    }

    /**
     * 视频文件保存路径
     *
     * @param fileName
     * @return
     */
    public static String getVideoPath(String fileName) {
        return StorageUtils.getReadPath(fileName, StorageType.TYPE_VIDEO);
    }

    /**
     * 视频缩略文件保存路径
     *
     * @param fileName
     * @return
     */
    public static String getWritableThumbPath(String fileName) {
        return StorageUtils.getWritePath(fileName, StorageType.TYPE_THUMB_IMAGE);
    }

    /**
     * 获取视频mediaPlayer
     *
     * @param path
     * @return
     */
    private static MediaPlayer getVideoMediaPlayer(File path) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = MediaPlayer.create(UIUtils.getContext(), Uri.parse("file://" + path.getAbsolutePath()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mediaPlayer;
    }
}
