/*
 * Plain mutable position record; longitude is declared before latitude, the reverse of LLYLatLng's
 * constructor order.
 */
package com.renladex.bike.map;

/**
 * 定位返回的location信息
 */
public class LLYMapLocation {
    public double longitude;
    public double latitude;
    public float accuracy;
}
