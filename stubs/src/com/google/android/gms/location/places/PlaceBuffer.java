/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.PlaceBuffer.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer implements Result {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }

    /**
     * Does nothing here; the real release frees the buffer's data.
     */
    public void release() {
    }
}
