/*
 * Plain holder for scan parameters. Every value, including the distances, the quality and the dot
 * size, is a string that is neither parsed nor range-checked here, so callers convert and validate
 * numbers themselves. Fields that are never set stay null, and callers must handle that before
 * parsing, since Integer.parseInt throws on null.
 */
package com.priberio.decode.scan.model;

/**
 * 授权返回的扫码参数，缓存为 JSON
 */
public class ScanInfo {

    private String cameraType;
    private String maxDistance;
    private String minDistance;
    private String picQuality;
    private String maxDotSize;

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public String getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public String getMaxDotSize() {
        return maxDotSize;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }
}
