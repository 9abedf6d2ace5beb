package com.jalronex.tinsecret.chat.imagePicker.bean;

import java.io.Serializable;

/**
 * A picture or video on the device.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
    /** Video length in milliseconds; 0 for pictures. */
    public long duration;

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            return this.path != null && this.path.equals(item.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
