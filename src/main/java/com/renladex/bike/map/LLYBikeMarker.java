/*
 * Marker whose icon is chosen from a Bike, alongside the inherited bitmap setter.
 */
package com.renladex.bike.map;

import com.renladex.bike.model.response.Bike;

public interface LLYBikeMarker extends LLYMarker {
    void setIcon(Bike bike);
}
