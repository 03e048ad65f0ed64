/*
 * Request for stations near a point, optionally narrowed by kind.
 */
package com.renladex.bike.model.request;

import android.text.TextUtils;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 站点请求模型
 */
public class BikeStation implements RequestModel {

    public double latitude;
    public double longitude;
    public String kind;

    public static BikeStation newInstance(double lat, double lng, String kind) {
        BikeStation station = new BikeStation();
        station.latitude = lat;
        station.longitude = lng;
        // An empty or null kind leaves the field null instead of storing "".
        if (!TextUtils.isEmpty(kind)) {
            station.kind = kind;
        }
        return station;
    }
}
