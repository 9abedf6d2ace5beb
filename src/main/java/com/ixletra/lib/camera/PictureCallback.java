/*
 * Receives picture bytes from the camera and does nothing with them.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;

public class PictureCallback implements Camera.PictureCallback {
    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {

    }
}
