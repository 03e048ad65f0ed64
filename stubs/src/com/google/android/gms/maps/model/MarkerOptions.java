/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions: how a marker
 * is to be added.
 */
package com.google.android.gms.maps.model;

/**
 * Unlike the real MarkerOptions, this one cannot set rotation, flat, alpha or clickable, and a
 * marker's rotation starts at 0.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float infoWindowAnchorU = 0.5f;
    float infoWindowAnchorV = 0f;
    float zIndex;
    boolean visible = true;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        this.infoWindowAnchorU = u;
        this.infoWindowAnchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
