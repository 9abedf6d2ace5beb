/*
 * Plain holder for a code's two identifiers as strings; both start null, and nothing here
 * validates them or links them to each other.
 */
package com.priberio.decode.code.model;

/**
 * 码的验证编号(vid)与防伪编号(cid)
 */
public class Code {

    private String vid;
    private String cid;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
