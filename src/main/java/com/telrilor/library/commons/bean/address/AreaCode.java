/*
 * Mutable holder for one address string and two integer codes, reached only through getter and
 * setter pairs; both codes read as 0 until their setters run.
 */
package com.telrilor.library.commons.bean.address;

public class AreaCode {
    private String thrAddress;
    private int thrCode;
    private int fouCode;

    public void setThrAddress(String thrAddress) {
        this.thrAddress = thrAddress;
    }

    public String getThrAddress() {
        return thrAddress;
    }

    public void setThrCode(int thrCode) {
        this.thrCode = thrCode;
    }

    public int getThrCode() {
        return thrCode;
    }

    public void setFouCode(int fouCode) {
        this.fouCode = fouCode;
    }

    public int getFouCode() {
        return fouCode;
    }
}
