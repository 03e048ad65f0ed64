/*
 * Reports a bike's track as an array of points. newInstance fills it with at most one point,
 * copied from an LLYLatLng, and does not set bikeId.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.map.LLYLatLng;
import com.bratarel.loginlib.annotation.RequestModelArray;
import com.bratarel.loginlib.model.request.RequestModel;

@RequestModelArray
public class BikeTrack implements RequestModel {

    public long bikeId;
    public String bikeCode;
    public ReportLatLng[] points;

    public static BikeTrack newInstance(String bikeCode, LLYLatLng point) {
        BikeTrack track = new BikeTrack();
        track.bikeCode = bikeCode;
        // A null point leaves points null, not an empty array.
        if (point != null) {
            track.points = new ReportLatLng[1];
            ReportLatLng mReportLatLng = new ReportLatLng();
            mReportLatLng.latitude = point.latitude;
            mReportLatLng.longitude = point.longitude;
            track.points[0] = mReportLatLng;
        }
        return track;
    }

    /**
     * Plain latitude and longitude pair written for each reported point.
     */
    public static class ReportLatLng {
        public double latitude;
        public double longitude;
    }
}
