/*
 * Picks a camera preview size. A singleton holds a comparator that orders sizes by ascending
 * width. selectPreviewSize sorts the given list in place with it and returns the first size that
 * is wider than the screen and whose aspect ratio is within 0.2 of 1.77. If no size matches, it
 * falls back to the widest size.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    private static CameraUtils instance = null;
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();

    private CameraUtils() {

    }

    public static CameraUtils getInstance() {
        if (instance != null)
            return instance;
        else {
            instance = new CameraUtils();
            return instance;
        }
    }

    /**
     * Sorting changes the caller's list. Example: for 640x480, 1280x720 and 1920x1080 with
     * screenWidth 1080, 1280x720 is returned. An empty list reaches get(-1) and throws.
     */
    public Camera.Size selectPreviewSize(List<Camera.Size> cameraSizeList, int screenWidth) {
        Collections.sort(cameraSizeList, sizeComparator);
        int index = 0;
        int size = cameraSizeList.size();
        for (Camera.Size cameraSize : cameraSizeList) {
            if (cameraSize.width > screenWidth && isNearAspectRatio(cameraSize, 1.77F)) {
                break;
            } else {
                index++;
            }
        }
        if (index != size) {
            return cameraSizeList.get(index);
        } else {
            return cameraSizeList.get(size - 1);
        }
    }

    /**
     * Example: 1280x720 gives 1.778, a delta of 0.008, so the result is true. 4:3 gives 1.333, a
     * delta of 0.44, so it is false. A zero height yields infinity or NaN, and the result is
     * false.
     */
    public boolean isNearAspectRatio(Camera.Size size, float ratio) {
        float realRatio = (float) size.width / size.height;
        float delta = Math.abs(realRatio - ratio);
        return delta <= 0.2;
    }

    public class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size a, Camera.Size b) {
            return compareSizes(a, b);
        }

        /**
         * Compares width only, so equal widths count as equal and keep their input order in the
         * stable sort.
         */
        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width != rhs.width) {
                if (lhs.width > rhs.width) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                return 0;
            }
        }
    }
}
