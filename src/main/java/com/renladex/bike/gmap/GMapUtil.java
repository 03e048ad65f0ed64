package com.renladex.bike.gmap;

import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMapUtil;

/**
 * Map helpers for the Google-map flavour. LLYMapUtil.calculateLineDistance delegates here, so
 * this class computes the distance itself.
 */
public class GMapUtil extends LLYMapUtil {

    private static final double EARTH_RADIUS_METERS = 6371009;

    /**
     * Great-circle distance in metres (haversine).
     */
    public static double calculateLineDistance(LLYLatLng from, LLYLatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
