/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.PolylineOptions: how a line
 * is to be added.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only points, width, colour, pattern and visibility; the library's class also takes
 * z-index, geodesic and caps.
 */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    float width = 10;
    int color = 0xff000000;
    List<PatternItem> pattern;
    boolean visible = true;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions pattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
