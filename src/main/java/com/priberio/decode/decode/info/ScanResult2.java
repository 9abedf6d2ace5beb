/*
 * Mutable holder for one scan result: decoded text, code type, scan time and the image bytes used
 * to decode it. setData and getData store and return the same array reference.
 */
package com.priberio.decode.decode.info;

import com.priberio.decode.code.model.ScanType;

public class ScanResult2 {

    private String text;//扫码结果值

    private ScanType type;//结果码值类型

    private long timestamp;//结果码值扫描时间戳

    private byte[] data;//解码所用的图像数据

    public String getText() {
        return text;
    }

    public ScanType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(ScanType type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
