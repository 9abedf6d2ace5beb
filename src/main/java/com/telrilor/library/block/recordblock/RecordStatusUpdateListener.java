/*
 * Callbacks from AudioManagerBlock: validity after stop, percent progress and elapsed
 * milliseconds.
 */
package com.telrilor.library.block.recordblock;

public interface RecordStatusUpdateListener {
    void isEffective(boolean isEffective);
    void recordingProgressUpdate(int progress,boolean isRecoding);
    void recordingTimeUpdate(long recordTime);
}
