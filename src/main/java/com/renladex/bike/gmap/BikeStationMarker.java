/*
 * Wraps a Google Maps marker as a bike-station marker; setIcon(station) performs no action, so the
 * marker keeps its existing icon.
 */
package com.renladex.bike.gmap;

import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.model.response.BikeStation;
import com.google.android.gms.maps.model.Marker;

public class BikeStationMarker extends GMarker implements LLYBikeStationMarker {

    public BikeStationMarker(Marker m){
        super(m);
    }

    @Override
    public void setIcon(BikeStation station) {
    }
}
