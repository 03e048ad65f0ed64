/*
 * Adapts a Google Maps Polygon to LLYPolygon, and fill colour and visibility pass straight through
 * to the wrapped polygon.
 */
package com.renladex.bike.gmap;

import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYPolygon;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.PolyUtil;

/**
 * LLYPolygon over a Google polygon. contains works on hidden polygons too.
 */
public class GPolygon implements LLYPolygon {

    private final Polygon polygon;

    public GPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    @Override
    public void setFillColor(int color) {
        polygon.setFillColor(color);
    }

    @Override
    public void setVisible(boolean flag) {
        polygon.setVisible(flag);
    }

    @Override
    public boolean contains(LLYLatLng latLng) {
        // Reads the polygon's current points on each call, so later edits to the shape count. The
        // geodesic flag makes PolyUtil test edges as great-circle arcs rather than straight lines.
        return PolyUtil.containsLocation(new LatLng(latLng.latitude, latLng.longitude), polygon.getPoints(), polygon.isGeodesic());
    }
}
