/*
 * Wraps a Google Maps circle behind the app's circle interface, converting between LLYLatLng and
 * LatLng and forwarding center, radius, visibility and removal calls.
 */
package com.renladex.bike.gmap;

import android.location.Location;

import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.bratarel.loginlib.util.DebugLog;

public class GCircle implements LLYCircle {

    private Circle circle;

    public GCircle(Circle circle){
        this.circle = circle;
    }

    @Override
    public void setCenter(LLYLatLng latLng) {
        circle.setCenter(new LatLng(latLng.latitude, latLng.longitude));
    }

    @Override
    public void setRadius(double radius) {
        circle.setRadius(radius);
    }

    @Override
    public LLYLatLng getCenter(){
        return new LLYLatLng(circle.getCenter().latitude, circle.getCenter().longitude);
    }

    /**
     * Measures the distance in meters with Location.distanceBetween, which stores it in the first
     * array slot. A point exactly on the edge counts as inside, so with radius 500 a distance of
     * 500.0 returns true and 500.1 returns false.
     */
    @Override
    public boolean contains(LLYLatLng latlng) {
        float[] distance = new float[2];

        Location.distanceBetween( latlng.latitude, latlng.longitude,
                circle.getCenter().latitude, circle.getCenter().longitude, distance);

        if( distance[0] > circle.getRadius()  ){
            DebugLog.i( "Outside, distance from center: " + distance[0] + " radius: " + circle.getRadius());
            return false;
        } else {
            DebugLog.i( "Inside, distance from center: " + distance[0] + " radius: " + circle.getRadius());
            return true;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        circle.setVisible(visible);
    }

    @Override
    public void remove() {
        circle.remove();
    }
}
