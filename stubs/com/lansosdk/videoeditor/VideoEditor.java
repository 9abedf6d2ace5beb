// Stand-in for the LanSo video editor's com.lansosdk.videoeditor.VideoEditor (not served by any
// registry here): the base of the editing commands, which report progress to a listener. The
// commands run native ffmpeg in the real editor; none runs here.
package com.lansosdk.videoeditor;

public class VideoEditor {
    protected onVideoEditorProgressListener progressListener;

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        this.progressListener = listener;
    }
}
