/*
 * Read-only camera state, target point and zoom, as handed to onCameraMoveFinish.
 */
package com.renladex.bike.map;

public interface LLYCameraPosition {

    LLYLatLng getTarget();

    float getZoom();
}
