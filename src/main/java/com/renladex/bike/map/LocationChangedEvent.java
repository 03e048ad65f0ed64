/*
 * Plain holder for a position fix: latitude, longitude and accuracy.
 */
package com.renladex.bike.map;

public class LocationChangedEvent {
    public double latitude;
    public double longitude;
    public float accuracy;
}
