package com.renladex.bike.map;

/**
 * A place the app knows: a fix or a city centre, with the city's name and place id. The city
 * bounds are filled only for a city looked up by the map.
 */
public class LocationInfo {
    private double latitude;
    private double longitude;
    private String city;
    private String placeId;

    public double city_northeast_lat;
    public double city_northeast_lng;
    public double city_southwest_lat;
    public double city_southwest_lng;

    public LocationInfo(double latitude, double longitude, String city, String placeId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.placeId = placeId;
    }

    public LocationInfo(String city, String placeId) {
        this.city = city;
        this.placeId = placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public String getPlaceId() {
        return placeId;
    }
}
