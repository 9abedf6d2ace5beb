/*
 * Stand-in for ZBar's net.sourceforge.zbar.Image (ZBar Android bindings, native libzbarjni; not
 * served by any registry here): holds a frame of the given size and format ("Y800" = 8-bit grey,
 * one byte per pixel, as the callers use it).
 */
package net.sourceforge.zbar;

public class Image {

    private final int width;
    private final int height;
    private final String format;
    private byte[] data;
    private int[] crop;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Limits the scan to the given rectangle of the frame.
     */
    public void setCrop(int x, int y, int width, int height) {
        crop = new int[]{x, y, width, height};
    }

    /**
     * @return {x, y, width, height} of the area to scan: the crop, or else the whole frame
     */
    public int[] getCrop() {
        return crop != null ? crop : new int[]{0, 0, width, height};
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }
}
