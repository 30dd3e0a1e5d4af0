// Stand-in for play-services-vision (not served): a detector hands what it finds in each frame to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        return true;
    }

    /** What this detector finds in one picture. */
    protected abstract SparseArray<T> detect(java.awt.image.BufferedImage frame);

    /** Runs detection on a frame and hands a non-empty result to the processor. */
    void receiveFrame(java.awt.image.BufferedImage frame) {
        SparseArray<T> found = detect(frame);
        if (processor != null && found.size() > 0) {
            processor.receiveDetections(new Detections<>(found));
        }
    }
}
