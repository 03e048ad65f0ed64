/*
 * Collects app coordinates into a Google Maps bounds builder so build() returns the smallest
 * LatLngBounds containing every included point; calling build before any include throws
 * IllegalStateException.
 */
package com.renladex.bike.gmap;

import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LatLngBoundsBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GLatLngBoundsBuilder implements LatLngBoundsBuilder {

    private LatLngBounds.Builder builder = LatLngBounds.builder();

    @Override
    public void include(LLYLatLng latLng) {
        builder.include(new LatLng(latLng.latitude, latLng.longitude));
    }

    public LatLngBounds build(){
        return builder.build();
    }
}
