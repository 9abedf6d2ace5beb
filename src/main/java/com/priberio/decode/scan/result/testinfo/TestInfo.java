/*
 * Holds details about one scan for test reporting: device and source text, counters, a timestamp
 * and, in test mode, decode measurements plus raw bytes. Each field is only written by its setter;
 * nothing in this class reads them back. Until set, strings stay null and numbers stay 0.
 */
package com.priberio.decode.scan.result.testinfo;

/**
 *  扫描测试信息
 */
public class TestInfo {
    private String cpuInfo;

    private String detail;
    private String info;
    private String remark;
    private String model;
    private String content;
    private String value;
    private String source;

    /**
     * type, count and level are plain ints with no range check, so any value passed in is kept.
     */
    private int type;

    private int count;

    private int level;

    /**
     * Stored as given; no clock is read here.
     */
    private long timestamp;

    private String extra;

    // 测试模式下的解码详情
    private String decodeState;
    private String maxDotSize;
    private String dotSize;
    private String codeDrawingQuality;
    private String maxDotSpacing;
    private String minDotSpacing;
    private String minQuality;
    private String dotSpacing;
    private String markingString;
    private int maxSize;
    private int minSize;
    private int picQuality;
    /**
     * Only the array reference is kept, so later writes by the caller to the same array show
     * through here.
     */
    private byte[] data;

    public void setType(int intvalue) {
        type = intvalue;
    }

    public void setCount(int p) {
        count = p;
    }

    public void setLevel(int l) {
        this.level = l;
    }

    public void setValue(String p) {
        this.value = p;
    }

    public void setExtra(String per) {
        this.extra = per;
    }

    public void setDetail(String s) {
        detail = s;
    }

    public void setRemark(String s) {
        remark = s;
    }
    public void setModel(String s) {
        model = s;
    }

    public void setCpuInfo(String s) {
        cpuInfo = s;
    }

    public void setInfo(String content) {
        this.info = content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSource(String s) {
        this.source = s;
    }

    /**
     * The parameter name hints at a time in milliseconds, but any long is accepted unchanged.
     */
    public void setTimestamp(long currentTimeMillis) {
        timestamp = currentTimeMillis;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }

    public void setCodeDrawingQuality(String codeDrawingQuality) {
        this.codeDrawingQuality = codeDrawingQuality;
    }

    public void setMaxDotSpacing(String maxDotSpacing) {
        this.maxDotSpacing = maxDotSpacing;
    }

    public void setMinDotSpacing(String minDotSpacing) {
        this.minDotSpacing = minDotSpacing;
    }

    public void setMinQuality(String minQuality) {
        this.minQuality = minQuality;
    }

    public void setDotSpacing(String dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }

    /**
     * A null argument clears the previously stored bytes.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
