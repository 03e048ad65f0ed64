/*
 * Adapts a Google Maps camera position to the app's camera interface, returning the target as a
 * new LLYLatLng on every call and passing the zoom level through unchanged.
 */
package com.renladex.bike.gmap;

import com.renladex.bike.map.LLYCameraPosition;
import com.renladex.bike.map.LLYLatLng;
import com.google.android.gms.maps.model.CameraPosition;

public class GCameraPosition implements LLYCameraPosition {

    private CameraPosition cameraPosition;

    public GCameraPosition(CameraPosition cameraPosition){
        this.cameraPosition = cameraPosition;
    }

    @Override
    public LLYLatLng getTarget() {
        return new LLYLatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    @Override
    public float getZoom() {
        return cameraPosition.zoom;
    }
}
