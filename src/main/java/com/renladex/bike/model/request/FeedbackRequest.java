/*
 * Feedback about a bike at a location: fault ids held in one string, a description and photo URLs.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

public class FeedbackRequest implements RequestModel {

    public double latitude;
    public double longitude;
    public String bikeCode;
    public String faultIds;
    public String description;
    public List<String> photoUrls;
}
