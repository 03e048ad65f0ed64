/*
 * Controls location updates through start and stop calls, plus a check for whether location is
 * enabled.
 */
package com.renladex.bike.map;

public interface LLYLocationManager {
    boolean isLocationEnabled();
    void startLocation();
    void stopLocation();
}
