// Stand-in for Play Services Vision's CameraSource (com.google.android.gms:play-services-vision, not
// served here). It opens no camera: a run or a test says what the camera sees with see(), and
// each started camera source hands it to its detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSource {

    private static final List<CameraSource> started = new ArrayList<>();

    private final Detector<Object> detector;

    @SuppressWarnings("unchecked")
    private CameraSource(Detector<?> detector) {
        this.detector = (Detector<Object>) detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (!started.contains(this)) started.add(this);
        return this;
    }

    public void stop() {
        started.remove(this);
    }

    /** Stops the camera source for good. */
    public void release() {
        stop();
    }

    /** What the camera sees now, such as a Barcode, goes to the detector of each started source. */
    public static void see(Object item) {
        SparseArray<Object> items = new SparseArray<>();
        items.put(0, item);
        for (CameraSource source : new ArrayList<>(started)) source.detector.receive(items);
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
