/*
 * Sends a coordinate pair to the page's callback as one object argument with longitude and
 * latitude fields.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackGetCoordsExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(LocationCallbackParam param) {
        super.executeCallback(param);
    }

    public static class LocationCallbackParam {
        public double longitude;
        public double latitude;

        /**
         * Longitude comes first and latitude second, so swapping the arguments silently swaps the
         * fields.
         */
        public static LocationCallbackParam newInstance(double longitude, double latitude) {
            LocationCallbackParam lcp = new LocationCallbackParam();
            lcp.longitude = longitude;
            lcp.latitude = latitude;
            return lcp;
        }
    }
}
