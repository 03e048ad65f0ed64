/*
 * Holds a bike station's location names, name, total spaces and a two-dimensional array of
 * coordinate points as a request body model.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

public class PostBikeStationsRequest implements RequestModel {
    public String province;
    public String city;
    public String area;
    public String name;
    public int totalSpaces;
    public double[][] points;
}
