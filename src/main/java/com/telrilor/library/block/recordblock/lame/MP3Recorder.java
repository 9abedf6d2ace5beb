/*
 * Records microphone audio on a worker thread. start truncates the file, writes a placeholder
 * header, starts the AudioRecord and launches a worker that reads 16-bit samples, updates the
 * volume fields and appends little-endian PCM. stop only clears the flag. The worker then rewrites
 * the header with the final data length and closes the file and the recorder. Fields shared
 * between the caller and the worker are volatile.
 */
package com.telrilor.library.block.recordblock.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音到文件（单声道 16 位 44.1kHz）。
 * The LAME MP3 encoder this class used is native code that a JVM cannot load here, so the PCM
 * samples are written in a WAV container instead (MediaPlayer recognises it by content, whatever
 * the file extension). getVolume / getMaxVolume report the amplitude of the latest samples.
 */
public class MP3Recorder {

    /**
     * These format values are also written into the header, so changing one means the header must
     * still match it.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private final File mRecordFile;
    /**
     * The current recorder. Each worker compares it with its own instance, so a later start ends
     * an older worker's loop.
     */
    private volatile AudioRecord mAudioRecord;
    private volatile boolean mIsRecording;
    /**
     * Written by the worker after every buffer and readable from any thread; volatile gives
     * readers the latest value.
     */
    private volatile int mVolume;
    private volatile int mMaxVolume;

    public MP3Recorder(File recordFile) {
        this.mRecordFile = recordFile;
    }

    /**
     * 开始录音（在后台线程写文件），正在录音时不重复开始
     */
    public void start() throws IOException {
        if (mIsRecording) {
            return;
        }
        // Size in bytes: the platform minimum, but never below 4096. Negative error codes from
        // getMinBufferSize also end up as 4096.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT), 4096);
        final RandomAccessFile out = new RandomAccessFile(mRecordFile, "rw");
        // Truncating first keeps a longer earlier recording from leaving trailing bytes after the
        // new data.
        out.setLength(0);
        // The zero-length header reserves the 44 header bytes, and the audio is appended after
        // them.
        writeWavHeader(out, 0);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
        mAudioRecord = record;
        record.startRecording();
        // Set before the worker starts, because the worker's loop exits at once while it is false.
        mIsRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The byte size is halved into 16-bit samples. For 4096 bytes that is 2048 shorts,
                // and the byte array is 4096 again.
                short[] buffer = new short[bufferSize / 2];
                byte[] bytes = new byte[buffer.length * 2];
                int dataLength = 0;
                try {
                    // The loop ends on stop() or when a later start has replaced mAudioRecord.
                    while (mIsRecording && mAudioRecord == record) {
                        int read = record.read(buffer, 0, buffer.length);
                        // Zero or negative results (error codes) write nothing, and the loop reads
                        // again.
                        if (read <= 0) {
                            continue;
                        }
                        int max = 0;
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            // The absolute value of -32768 as an int is 32768, which is why the
                            // maximum is capped at 32767 below.
                            int value = Math.abs((int) buffer[i]);
                            max = Math.max(max, value);
                            sum += value;
                            // Little-endian split: sample 0x1234 becomes bytes 0x34 and then 0x12.
                            bytes[i * 2] = (byte) (buffer[i] & 0xff);
                            bytes[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
                        }
                        mMaxVolume = Math.min(max, 32767);
                        // Mean absolute amplitude of this buffer. For samples 100 and -300 it is
                        // (100 + 300) / 2 = 200.
                        mVolume = (int) (sum / read);
                        out.write(bytes, 0, read * 2);
                        // At 88200 bytes per second, an int byte count holds about 24,300 seconds
                        // of audio.
                        dataLength += read * 2;
                    }
                    // The real length is written only on a normal exit; after an IOException the
                    // header keeps the zero length.
                    writeWavHeader(out, dataLength);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The flag is cleared only if this worker is still the current one, so a
                    // failing older worker does not stop a newer recording.
                    if (mAudioRecord == record) {
                        mIsRecording = false;
                    }
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // stop can throw on a recorder in a bad state; catching it lets release
                        // still run.
                        record.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    record.release();
                }
            }
        }, "MP3Recorder").start();
    }

    public void stop() {
        // Only the flag changes. The worker notices after its current read returns, so the file is
        // finished shortly after isRecording already reports false.
        mIsRecording = false;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * 最近一段声音的最大振幅 0 ~ 32767
     */
    public int getMaxVolume() {
        return mMaxVolume;
    }

    /**
     * 最近一段声音的平均振幅
     */
    public int getVolume() {
        return mVolume;
    }

    /**
     * Writes the 44-byte header. RandomAccessFile writes big-endian, so each number is
     * byte-reversed into the little-endian layout WAV uses. For a dataLength of 88200, the RIFF
     * size field is 88236.
     */
    private static void writeWavHeader(RandomAccessFile out, int dataLength) throws IOException {
        // 44100 samples per second times 2 bytes per mono sample gives 88200 bytes per second.
        int byteRate = SAMPLE_RATE * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataLength));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format tag 1 (PCM), followed by a channel count of 1.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        // Block align is 2 bytes per frame, and there are 16 bits per sample.
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataLength));
        // Moving back to the end makes the next sample writes append after the existing data.
        out.seek(out.length());
    }
}
