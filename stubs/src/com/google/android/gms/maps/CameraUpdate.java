/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera change,
 * worked out against the map's projection when the map applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(Projection projection);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
