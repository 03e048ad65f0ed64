/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Circle: a circle the map
 * stand-in keeps and draws; the radius is in metres.
 */
package com.google.android.gms.maps.model;

/**
 * Stroke width, colours and z-index are fixed at creation in this stub, while the real Circle has
 * a setter for each of them.
 */
public final class Circle {

    private final Runnable onChange;
    private LatLng center;
    private double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;
    private boolean visible;
    private boolean removed;

    /**
     * Made by the map stand-in's addCircle; onChange tells the map to redraw or forget it.
     */
    public Circle(CircleOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        onChange.run();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        onChange.run();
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

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }
}
