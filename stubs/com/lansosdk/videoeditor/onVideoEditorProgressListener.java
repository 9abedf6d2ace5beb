// Stand-in for the LanSo video editor's progress callback (not served by any registry here).
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
