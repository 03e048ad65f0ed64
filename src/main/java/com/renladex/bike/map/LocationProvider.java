/*
 * Starts and stops location updates; the last known location may be null.
 */
package com.renladex.bike.map;

import android.location.Location;
import android.support.annotation.Nullable;

public interface LocationProvider {
    @Nullable Location getLastKnownLocation();
    void startLocation();
    void stopLocation();
}
