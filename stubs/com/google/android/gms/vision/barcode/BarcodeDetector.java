// Stand-in for Play Services Vision's BarcodeDetector (com.google.android.gms:play-services-vision,
// not served here). It decodes no images; see CameraSource.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() { }

    public static class Builder {

        public Builder(Context context) { }

        public Builder setBarcodeFormats(int format) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
