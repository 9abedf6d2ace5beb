/*
 * Holds the checksdk reply with every field stored as a String, including the distance, quality
 * and dot size values. Any numeric use therefore needs parsing by the caller. Each getter returns
 * exactly what its setter stored, or null if it was never set.
 */
package com.priberio.decode.authorization.model;

/**
 * plugins/checksdk 的返回：code 为 "0" 时授权通过
 */
public class AuthorizationDetails {

    private String code;
    private String cameraType;
    private String minDistance;
    private String maxDistance;
    private String picQuality;
    private String dotSize;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }
}
