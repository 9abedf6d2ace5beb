/*
 * Carries whichever frame type the active camera path produced on to the decoder.
 */
package com.priberio.decode.camera.capture.frame;

/**
 * 交给解码引擎的数据源：Camera1 的预览帧或 Camera2 的图像帧
 */
public class DecodeSource {

    private PreviewFrame previewFrame;
    private CameraFrame cameraFrame;

    /**
     * The two setFrame overloads are chosen by the argument's static type, and neither clears the
     * other field, so a reused instance can hold both frames at once.
     */
    public void setFrame(PreviewFrame frame) {
        this.previewFrame = frame;
    }

    public void setFrame(CameraFrame frame) {
        this.cameraFrame = frame;
    }

    public PreviewFrame getPreviewFrame() {
        return previewFrame;
    }

    public CameraFrame getCameraFrame() {
        return cameraFrame;
    }
}
