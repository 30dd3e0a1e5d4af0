// Stand-in for play-services-vision (not served): the "camera" is the picture file that the system
// property "camera.picture" names; while started, each frame (every 500 ms) is that picture, handed to
// the detector. The device's camera itself is opened so that flash and focus calls reach it.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing);
        }
    }

    private final Detector<?> detector;
    private final int facing;
    private Camera camera;
    private Thread frames;

    private CameraSource(Detector<?> detector, int facing) {
        this.detector = detector;
        this.facing = facing;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (camera == null) {
            camera = Camera.open(facing);
        }
        String picture = System.getProperty("camera.picture");
        if (frames == null && picture != null) {
            File file = new File(picture);
            frames = new Thread(() -> {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        detector.receiveFrame(ImageIO.read(file));
                        Thread.sleep(500);
                    }
                } catch (InterruptedException | IOException e) {
                    // stopped, or no picture to read: no more frames
                }
            }, "camera-frames");
            frames.setDaemon(true);
            frames.start();
        }
        return this;
    }

    public void stop() {
        if (frames != null) {
            frames.interrupt();
            frames = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Stops the camera; this stand-in's detector holds nothing to free. */
    public void release() {
        stop();
    }
}
