/*
 * Satisfies the location manager interface with no behavior: starting and stopping do nothing, and
 * isLocationEnabled always returns false.
 */
package com.renladex.bike.gmap;

import android.location.LocationManager;

import com.renladex.bike.map.LLYLocationManager;

public class GLocationManager implements LLYLocationManager {

    private LocationManager locationManager;

    private GLocationManager gLocationManager;

    @Override
    public boolean isLocationEnabled() {
        return false;
    }

    @Override
    public void startLocation() {

    }

    @Override
    public void stopLocation() {

    }


}
