/*
 * Gets a single location fix and publishes it on SDKEventBus as a LocationUpdateEvent.
 * getCurrentLocation requests coarse location permission when PermissionUtil says it must;
 * otherwise it calls handleTask. handleTask lazily creates one shared LocationManager and listener
 * and asks GPS or the network provider for updates. The first fix, or the fixed default when no
 * provider is usable or the one in use is turned off, goes through postLocation, which posts it
 * and unregisters the listener, so updates stop after the first posted location.
 */
package com.renladex.bike.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.bratarel.loginlib.util.PermissionUtil;

import com.bratarel.loginlib.event.SDKEventBus;

/**
 * 获取本地定位
 */
public class LocationService {
    /**
     * Zero interval and distance ask for an update as soon as the provider has one; later updates
     * never arrive, because postLocation unregisters the listener.
     */
    private static final int MIN_TIME_SPAN = 0;
    private static final float MIN_DISTANCE = 0;
    private static final double DEAULT_LOC_LONGTITUDE = 121.558057;//上海地区
    private static final double DEAULT_LOC_LATITUDE = 31.214509;
    /**
     * Static and created by the first handleTask call; later calls reuse them, so the context from
     * that first call is the one whose system service is used.
     */
    private static LocationManager locationManager;
    private static LocationListener locationListener;
    private static Location defaultLocation;

    /**
     * defaultLocation is set once, when the class loads, so it is there for the first request.
     */
    static {
        defaultLocation = new Location(LocationManager.NETWORK_PROVIDER);
        defaultLocation.setLongitude(DEAULT_LOC_LONGTITUDE);
        defaultLocation.setLatitude(DEAULT_LOC_LATITUDE);
    }

    public static void getCurrentLocation(Activity activity) {
        if (PermissionUtil.shouldCheckSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // On this path no location is fetched, and handleTask is not called.
            PermissionUtil.requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, PermissionUtil.PERMISSION_REQUEST_CODE_LOCATION);
        } else {
            handleTask(activity);
        }
    }

    public static void handleTask(final Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    postLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Turning off the provider being listened to publishes the default location
                    // instead of waiting for a fix.
                    postLocation(defaultLocation);
                }
            };
        }

        try {
            // GPS, when fine location is granted, is preferred over network. With neither usable,
            // the fixed default location is posted at once.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, locationListener);
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, locationListener);
            } else {
                postLocation(defaultLocation);
            }
        } catch (SecurityException e) {
            // A SecurityException here is only printed, so that call posts no event.
            e.printStackTrace();
        }
    }


    private static void postLocation(Location location) {
        Bundle bundle = new Bundle();
        SDKEventBus.getDefault().post(new LocationUpdateEvent(location));
        try {
            // Removing the listener after each post makes every request one-shot; a new fix needs
            // another handleTask call.
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The location may be defaultLocation, the single static instance shared by every fallback
     * post.
     */
    public static class LocationUpdateEvent {
        public Location location;

        public LocationUpdateEvent(Location location) {
            this.location = location;
        }
    }
}
