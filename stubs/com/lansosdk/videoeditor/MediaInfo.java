// Stand-in for the LanSo video editor's com.lansosdk.videoeditor.MediaInfo (not served by any
// registry here). The real one probes the file with native ffmpeg; this one reads what Android's
// MediaMetadataRetriever gives: the video's width and height as shown (rotation applied).
package com.lansosdk.videoeditor;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class MediaInfo {
    private final String filePath;
    private int width;
    private int height;

    public MediaInfo(String filePath) {
        this.filePath = filePath;
    }

    /** Reads the file; false when it is missing or holds no video of known size. */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            int w = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                width = h;
                height = w;
            } else {
                width = w;
                height = h;
            }
            return width > 0 && height > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
