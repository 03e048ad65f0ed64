/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.Places: the Places
 * API and its GeoDataApi, which answers from the typed query (QueryGeoDataApi).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Object> GEO_DATA_API = new Api<>();

    public static final GeoDataApi GeoDataApi = new QueryGeoDataApi();

    private Places() {
    }
}
