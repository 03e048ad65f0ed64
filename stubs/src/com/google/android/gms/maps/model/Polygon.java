/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Polygon: an area the map
 * stand-in keeps and draws. It is never geodesic: no caller asks for that.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final Runnable onChange;
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private int fillColor;
    private boolean visible;

    /**
     * Made by the map stand-in's addPolygon; onChange tells the map to redraw.
     */
    public Polygon(PolygonOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.points = new ArrayList<>(options.points);
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isGeodesic() {
        return false;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }
}
