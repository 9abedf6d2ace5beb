/*
 * Holds the capture screen's switches as a Serializable bean, so the whole object can travel as
 * one intent extra. Every option starts as true, and each getter returns what its setter last
 * stored.
 */
package com.jalronex.tinsecret.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Options of the capture screen, passed in the intent extra "zxingConfig".
 */
public class ZxingConfig implements Serializable {

    /**
     * Decode the whole preview instead of only the frame in the middle.
     */
    private boolean fullScreenScan = true;
    /**
     * Defaults to true like the other flags, so a caller that wants one feature off only needs to
     * call that setter.
     */
    private boolean playBeep = true;
    private boolean shake = true;
    private boolean showAlbum = true;
    private boolean showFlashLight = true;

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public boolean isPlayBeep() {
        return playBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isShowAlbum() {
        return showAlbum;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public boolean isShowFlashLight() {
        return showFlashLight;
    }

    public void setShowFlashLight(boolean showFlashLight) {
        this.showFlashLight = showFlashLight;
    }
}
