/*
 * Adapter from LLYMarker to a Google Maps Marker: each call converts between LLYLatLng and LatLng,
 * or a bitmap and a descriptor, and passes on to the marker.
 */
package com.renladex.bike.gmap;

import android.graphics.Bitmap;

import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMarker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * LLYMarker over a Google marker. The attached object lives in the marker's tag, and two wrappers
 * are equal when they wrap the same marker, so the fresh wrappers that map callbacks pass compare
 * equal to the ones the caller keeps.
 */
public class GMarker implements LLYMarker {

    /**
     * The wrapped marker, also the identity equals and hashCode use.
     */
    private final Marker marker;

    public GMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void setPosition(LLYLatLng latLng) {
        marker.setPosition(new LatLng(latLng.latitude, latLng.longitude));
    }

    @Override
    public LLYLatLng getPosition() {
        // A new LLYLatLng on each call; changing it does not move the marker, only setPosition
        // does.
        LatLng position = marker.getPosition();
        return new LLYLatLng(position.latitude, position.longitude);
    }

    @Override
    public void setObject(Object object) {
        // The tag is a single slot, so a new object replaces the previous one.
        marker.setTag(object);
    }

    @Override
    public Object getObject() {
        return marker.getTag();
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void remove() {
        marker.remove();
    }

    @Override
    public void setRotateAngle(float rotateAngle) {
        marker.setRotation(rotateAngle);
    }

    @Override
    public void showInfoWindow() {
        marker.showInfoWindow();
    }

    @Override
    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowShown() {
        return marker.isInfoWindowShown();
    }

    @Override
    public void setDraggable(boolean isDrag) {
        marker.setDraggable(isDrag);
    }

    @Override
    public void destroy() {
        // Does the same as remove.
        marker.remove();
    }

    @Override
    public void setVisible(boolean isVisible) {
        marker.setVisible(isVisible);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows the wrapped marker, and hashCode uses the same marker, so the pair
        // stays consistent in sets and map keys.
        return obj instanceof GMarker && marker.equals(((GMarker) obj).marker);
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }
}
