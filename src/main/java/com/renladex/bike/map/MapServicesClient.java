/*
 * Static entry point for reverse geocoding and walking routes, delegating to one lazily created
 * GMapApiClient shared by all callers. Each returned Observable does its work on the RxJava io
 * scheduler and delivers its results on the Android main thread.
 */
package com.renladex.bike.map;

import com.renladex.bike.gmap.GMapApiClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MapServicesClient {
    private static GMapApiClient gMapApiClient;

    public static Observable<LLYAddress> geocodeAddressFromLocationObservable(LLYLatLng llyLatLng) {
        checkInvalidate();
        return gMapApiClient.geocodeAddressFromLocationObservable(
                llyLatLng.latitude, llyLatLng.longitude, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<LLYWalkPath> calculateWalkRoute(LLYLatLng origin, LLYLatLng destination) {
        checkInvalidate();
        return gMapApiClient.calculateWalkRoute(origin, destination)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates the shared client on first use; each public method calls this before it touches
     * gMapApiClient.
     */
    private static void checkInvalidate() {
        if (gMapApiClient == null) gMapApiClient = new GMapApiClient();
    }
}
