/*
 * Mutable data holder for a place, with a point, names and a corner pair; every field starts null
 * because there is no constructor.
 */
package com.renladex.bike.map;

public class LLYAddress {
    public LLYLatLng location;
    public String city;
    public String province;
    public String placeId;
    public String address;
    public LLYLatLng northeastLlyLatLng;
    public LLYLatLng southwestLatLng;
}
