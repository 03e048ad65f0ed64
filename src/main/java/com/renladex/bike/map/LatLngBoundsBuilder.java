/*
 * Collects coordinates, one include call per point.
 */
package com.renladex.bike.map;

public interface LatLngBoundsBuilder {
    void include(LLYLatLng latLng);
}
