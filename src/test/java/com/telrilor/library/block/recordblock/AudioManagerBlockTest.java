/*
 * One test records twice through the AudioManagerBlock singleton, once long enough to be kept and
 * once too short, and checks both the listener's isEffective calls and the files left on disk.
 * Time passes only as the main looper is idled, so the looper's clock sets how long each recording
 * lasts and which recordingTimeUpdate values arrive.
 */
package com.telrilor.library.block.recordblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerBlockTest {

    @Test
    public void recordingsShorterThanASecondAreThrownAway() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice");
        // The block writes its files under the app cache's voice directory.
        AudioManagerBlock block = AudioManagerBlock.getInstance(dir.getPath());
        final List<Boolean> effective = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        // Only isEffective and recordingTimeUpdate are recorded; progress updates are ignored.
        block.setRecordStatusUpdateListener(new RecordStatusUpdateListener() {
            @Override
            public void isEffective(boolean isEffective) {
                effective.add(isEffective);
            }

            @Override
            public void recordingProgressUpdate(int progress, boolean isRecoding) {
            }

            @Override
            public void recordingTimeUpdate(long recordTime) {
                times.add(recordTime);
            }
        });

        block.prepareAudio();
        File kept = new File(block.getCurrentFilePath());
        // Moves the looper clock 2500 ms, enough for the recording to count as effective.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        block.stop();
        // After 2500 ms the last reported time is expected to be 2000, not 2500.
        assertEquals(2000L, (long) times.get(times.size() - 1));
        assertTrue(kept.exists());

        block.prepareAudio();
        File tooShort = new File(block.getCurrentFilePath());
        // idle runs only tasks already due and does not move the clock, so this second recording
        // lasts no looper time at all.
        shadowOf(Looper.getMainLooper()).idle();
        block.stop();
        Thread.sleep(100);
        assertFalse(tooShort.exists());
        // The first stop reported an effective recording and the second did not, in that order,
        // and the kept file survives the second discard.
        assertEquals("[true, false]", effective.toString());
        assertTrue(kept.exists());
        block.release();
    }
}
