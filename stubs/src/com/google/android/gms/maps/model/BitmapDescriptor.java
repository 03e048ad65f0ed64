/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: the image
 * a marker is drawn with.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Read by the map stand-in when it draws and hit-tests markers.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
