/*
 * Stand-in for com.ixletra.lib.DecodeManager, the proprietary native dot-code decoder the Priberio
 * scan SDKs call (a native library that no registry serves and that can't be had). This plain
 * stand-in has the members the SDKs call and decodes nothing: every call returns null, which the
 * callers treat as "no code in this frame".
 */
package com.ixletra.lib;

public class DecodeManager {

    public DecodeManager() {
    }

    /**
     * New SDK call: a square luminance patch, the longer side of the camera frame and the scan type
     * (0 tracing, 1 authentication).
     *
     * @return the code text, or null when no code was found (always null here)
     */
    public String decode(byte[] luminance, int previewSize, int scanType) {
        return null;
    }

    /**
     * Old SDK call: a square luminance crop, whether to flip it, its width and the decoder type.
     *
     * @return the code text, or null when no code was found (always null here)
     */
    public String decode(byte[] luminance, boolean needFlip, int width, int decoderType) {
        return null;
    }
}
