/*
 * Handle returned by LLYMap's circle methods, used to move, resize, hide, hit-test or remove that
 * circle.
 */
package com.renladex.bike.map;

public interface LLYCircle {
    void setCenter(LLYLatLng latLng);

    void setRadius(double radius);

    void setVisible(boolean visible);

    boolean contains(LLYLatLng latLng);

    LLYLatLng getCenter();

    void remove();
}
