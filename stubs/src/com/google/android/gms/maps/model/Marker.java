/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker the map
 * stand-in keeps and draws. Every change is reported to the map through the given callback.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final Runnable onChange;
    private LatLng position;
    /**
     * Title, anchors and z-index stay as created, while the real Marker also has setTitle,
     * setAnchor, setInfoWindowAnchor and setZIndex.
     */
    private final String title;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final float infoWindowAnchorU;
    private final float infoWindowAnchorV;
    private final float zIndex;
    private boolean visible;
    private boolean draggable;
    private float rotation;
    private Object tag;
    private boolean infoWindowShown;
    private boolean removed;

    /**
     * Made by the map stand-in's addMarker; onChange tells the map to redraw, to track the shown
     * info window and to forget a removed marker.
     */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.position = options.position;
        // The options' snippet is dropped here, since this stub's Marker has no getSnippet or
        // setSnippet, unlike the real one.
        this.title = options.title;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.infoWindowAnchorU = options.infoWindowAnchorU;
        this.infoWindowAnchorV = options.infoWindowAnchorV;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getInfoWindowAnchorU() {
        return infoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return infoWindowAnchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
        onChange.run();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Showing a shown window again renders it again, as the real map does.
     */
    public void showInfoWindow() {
        if (removed || !visible) {
            return;
        }
        if (infoWindowShown) {
            infoWindowShown = false;
            onChange.run();
        }
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }
}
