/*
 * Marker whose icon is chosen from a BikeStation, alongside the inherited bitmap setter.
 */
package com.renladex.bike.map;

import com.renladex.bike.model.response.BikeStation;

public interface LLYBikeStationMarker extends LLYMarker {
    void setIcon(BikeStation bikeStation);
}
