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

    private int type;

    private int count;

    private int level;

    private long timestamp;

    private String extra;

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

    public void setTimestamp(long currentTimeMillis) {
        timestamp = currentTimeMillis;
    }
}
