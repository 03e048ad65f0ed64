/*
 * Adapter letting the shared map code drive a Google MapView: each lifecycle call passes straight
 * through, so the owner must forward its own lifecycle, starting with onCreate, for the map to
 * show.
 */
package com.renladex.bike.gmap;

import android.os.Bundle;

import com.renladex.bike.map.LLYMapView;
import com.google.android.gms.maps.MapView;

/**
 * LLYMapView over a Google MapView: forwards the lifecycle and hands the ready map on as a GMap.
 */
public class GMapView implements LLYMapView {

    private final MapView mapView;

    public GMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        mapView.onCreate(bundle);
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void post(Runnable runnable) {
        mapView.post(runnable);
    }

    @Override
    public void getMapAsync(OnMapReadyCallback callback) {
        // Each ready callback receives a new GMap built from the view's context and the GoogleMap.
        mapView.getMapAsync(googleMap -> callback.onMapReady(new GMap(mapView.getContext(), googleMap)));
    }

    @Override
    public void getLocationOnScreen(int[] location) {
        mapView.getLocationOnScreen(location);
    }
}
