/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.Place.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    LatLng getLatLng();
}
