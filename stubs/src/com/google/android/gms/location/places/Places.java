/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.Places: the Places
 * API and its GeoDataApi, answered here through android.location.Geocoder.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Object> GEO_DATA_API = new Api<>();

    public static final GeoDataApi GeoDataApi = new GeocoderGeoDataApi();

    private Places() {
    }
}
