/*
 * Receives Camera2 images from an ImageReader and copies the first plane into a reusable byte
 * array. It records the size, crop rectangle and strides in a shared CameraFrame, then starts a
 * decode through DecodeEngine when a listener is set.
 */
package com.priberio.decode.camera.capture;

import android.media.Image;
import android.media.ImageReader;

import com.priberio.decode.camera.capture.frame.CameraFrame;
import com.priberio.decode.camera.capture.frame.DecodeSource;
import com.priberio.decode.decode.DecodeEngine;
import com.priberio.decode.scan.listener.OnScanListener;

import java.nio.ByteBuffer;

/**
 * Camera2 回调
 */
public class ImageCaptureListener implements ImageReader.OnImageAvailableListener {
    private String TAG = ImageCaptureListener.class.getSimpleName();

    /**
     * Allocated on the first image with that image's buffer size, then reused for later images.
     */
    private byte[] pixelBuffer;
    private CameraFrame imageFrame;
    private DecodeSource imageSource;
    private OnScanListener listener;

    public ImageCaptureListener(OnScanListener listener) {
        this.listener = listener;
        setupSource();
    }

    private void setupSource() {
        imageSource = new DecodeSource();
        imageFrame = new CameraFrame();
        imageSource.setFrame(imageFrame);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        try {
            Image image = reader.acquireNextImage();

            final int w = image.getWidth();
            final int h = image.getHeight();

            // Only plane 0 is copied, together with its own strides.
            Image.Plane plane = image.getPlanes()[0];
            int pixelStride = plane.getPixelStride();
            // The row stride can exceed width times pixel stride, so the decoder needs it to step
            // through the rows of the copied bytes.
            int rowStride = plane.getRowStride();

            ByteBuffer buffer = plane.getBuffer();
            if (pixelBuffer == null) {
                pixelBuffer = new byte[buffer.remaining()];
            }
            // get(byte[]) fills the whole array and throws BufferUnderflowException when a later
            // buffer has fewer bytes remaining; the catch below then handles it.
            buffer.get(pixelBuffer);

            imageFrame.setHeight(h);
            imageFrame.setWidth(w);
            imageFrame.setCropRect(image.getCropRect());
            imageFrame.setData(pixelBuffer);
            imageFrame.setPixelStride(pixelStride);
            imageFrame.setRowStride(rowStride);

            // Closing returns the image to the reader so further images can be acquired; its data
            // has already been copied.
            image.close();

            if (listener != null) {
                DecodeEngine.getInstance().startDecode(false, imageSource, listener);
            }

        } catch (Exception e) {
            // Any failure is printed and that image is skipped. This includes acquireNextImage
            // returning null and the next call then throwing.
            e.printStackTrace();
        }
    }

    public void setScanListener(OnScanListener listener) {
        this.listener = listener;
    }
}
