// Stand-in for Play Services Vision's Barcode (com.google.android.gms:play-services-vision, not
// served here): what a barcode holds.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int QR_CODE = 256;

    public String displayValue;
}
