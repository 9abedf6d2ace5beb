/*
 * Checks that SDFileHelper.savePicture, given an image URL on the configured server, ends with
 * exactly one non-empty file in the TSTImg folder of external storage, named as fourteen digits
 * plus ".jpg".
 */
package com.jalronex.tinsecret;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jalronex.tinsecret.base.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Saving a picture that Glide fetched: it lands in TSTImg on the external storage, named by time. */
@RunWith(RobolectricTestRunner.class)
public class SDFileHelperTest {

    @Test
    public void fetchedPictureIsSavedUnderTSTImg() {
        new SDFileHelper(RuntimeEnvironment.getApplication()).savePicture(UrlConfig.ImgUrl + "splash/start_2.png");
        File dir = new File(Environment.getExternalStorageDirectory(), "TSTImg");
        // The save finishes off the test thread, so the main looper is polled. dir.list() is null
        // until the folder exists, which is why it is checked before its length. Any extra file
        // already in the folder keeps the count above one, and the wait times out.
        TestAccount.waitUntil(() -> dir.list() != null && dir.list().length == 1);
        File saved = dir.listFiles()[0];
        assertTrue(saved.getName(), saved.getName().matches("\\d{14}\\.jpg"));
        assertTrue(saved.length() > 0);
    }
}
