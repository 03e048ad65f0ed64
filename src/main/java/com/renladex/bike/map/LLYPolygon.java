/*
 * Handle returned by LLYMap's polygon methods, used for recoloring, hiding and point-in-polygon
 * tests.
 */
package com.renladex.bike.map;

public interface LLYPolygon {
    void setFillColor(int color);

    void setVisible(boolean flag);

    boolean contains(LLYLatLng latLng);
}
