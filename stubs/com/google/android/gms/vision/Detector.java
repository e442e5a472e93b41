// Stand-in for Play Services Vision's Detector (com.google.android.gms:play-services-vision, not
// served here). It decodes no images: what the stand-in camera (CameraSource) is shown reaches the
// processor as detections.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    void receive(SparseArray<T> items) {
        if (processor != null) processor.receiveDetections(new Detections<>(items));
    }

    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
