/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory
 * (the real one needs the Google Play services app to be initialised).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
