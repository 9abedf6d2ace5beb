// Stand-in for the LanSo video editor's com.lansosdk.videoeditor.VideoLayout (not served by any
// registry here). Cutting and composing video is native ffmpeg work that no served package does
// here: those commands do nothing and answer null (no output file). The duration is read with
// Android's MediaMetadataRetriever.
package com.lansosdk.videoeditor;

import android.media.MediaMetadataRetriever;

public class VideoLayout extends VideoEditor {

    /** Would copy the file's video track to a new file; nothing is done: null. */
    public String executeGetVideoTrack(String srcPath) {
        return null;
    }

    /**
     * Would scale and crop the second video into the first at the given place and size; nothing
     * is done: null.
     */
    public String executeLayoutScaleAndCrop2Video(int bgWidth, int bgHeight, String bgVideo,
                                                  int bgX, int bgY, String video,
                                                  int scaleWidth, int scaleHeight,
                                                  int cropX, int cropY, int cropWidth, int cropHeight,
                                                  int x, int y) {
        return null;
    }

    /** The file's duration in seconds, 0 when it cannot be read. */
    public float getMaxDuration(String path) {
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration.trim()) / 1000f;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
