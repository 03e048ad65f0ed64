/*
 * Adapts a Google Maps Polyline to LLYPolyline, passing removal and visibility straight to the
 * wrapped line.
 */
package com.renladex.bike.gmap;

import com.renladex.bike.map.LLYPolyline;
import com.google.android.gms.maps.model.Polyline;

/**
 * LLYPolyline over a Google polyline.
 */
public class GPolyline implements LLYPolyline {

    private final Polyline polyline;

    public GPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public void remove() {
        // Takes the line off the map, and this wrapper holds no other state.
        polyline.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        polyline.setVisible(visible);
    }
}
