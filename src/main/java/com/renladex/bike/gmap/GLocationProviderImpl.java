/*
 * Runs network and GPS updates through Android's LocationManager and posts accepted fixes to
 * EventBus as LocationChangedEvent. At most once per ten minutes it reverse-geocodes a fix to set
 * the application's current location and city. When that city differs from the stored one, it
 * geocodes the city name to store its center, bounds, name and place id, then posts another event.
 * GPS takes over from network: the first GPS fix unregisters the network listener, and losing GPS
 * re-registers it. The listeners and geocode callbacks share the isSearching and
 * isRemovedNetWorkListener flags.
 */
package com.renladex.bike.gmap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LocationChangedEvent;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

public class GLocationProviderImpl implements LocationProvider {

    private static final boolean USE_MOCK_LOCATION = false;
    private GMapApiClient mapApiClient;

    private LocationManager locationManager;
    private LocationListener netWorkLocationListener;
    private LocationListener gpsLocationListener;
    /**
     * Time in milliseconds of the last reverse geocode that returned an address; zero means none
     * yet, so the first fix geocodes at once.
     */
    private long lastSearchCityTimestamp = 0;

    /**
     * True while the network listener is known to be unregistered, so GPS fixes call removeUpdates
     * on it only once until network updates are requested again.
     */
    private boolean isRemovedNetWorkListener = false;
    private boolean isSearching = false;

    /**
     * City data from the last forward geocode; only the name is loaded at start, and it decides
     * whether a new city needs a lookup.
     */
    private String mLastCityName;
    private double mLastCityLatitude;
    private double mLastCityLongitude;
    private String mLastCityPlaceId;

    /**
     * init must run before getLastKnownLocation, which needs the LocationManager. mapApiClient
     * must exist before locationSuccess, which can post an event and start a geocode during
     * construction.
     */
    public GLocationProviderImpl(){
        init();
        mapApiClient = new GMapApiClient();
        Location location = getLastKnownLocation();
        if (location != null) {
            locationSuccess(location);
        }
    }
    private static final float MIN_DISTANCE = 0;
    private static final int MIN_TIME_SPAN = 0;

    @SuppressLint("MissingPermission")
    private void init() {
        locationManager = (LocationManager) MainApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
        netWorkLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    DebugLog.d("网络定位成功 " + location.toString());
                    locationSuccess(location);
                } else {
                    DebugLog.d("网络定位失败 " + location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                DebugLog.e("网络定位:" + provider + "," + status + "," + extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                DebugLog.e("网络定位: Enabled");
                // Only clears the flag; network updates are not requested here, so the next GPS
                // fix just repeats the removal.
                isRemovedNetWorkListener = false;
            }

            @Override
            public void onProviderDisabled(String provider) {
                DebugLog.e("网络定位: Disabled");

            }
        };
        gpsLocationListener = new LocationListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    DebugLog.d("GPS定位成功 " + location.toString());
                    // Once GPS delivers, network updates are dropped; the flag keeps later GPS
                    // fixes from removing the listener again.
                    if (!isRemovedNetWorkListener) {
                        isRemovedNetWorkListener = true;
                        locationManager.removeUpdates(netWorkLocationListener);
                    }
                    locationSuccess(location);
                } else {
                    DebugLog.d("GPS定位失败 " + location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                DebugLog.e("GPS定位:" + provider + "," + status + "," + extras);
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onProviderEnabled(String provider) {
                DebugLog.e("GPS定位: Enabled");
                // Re-registers the GPS listener when the GPS provider is enabled again; a
                // SecurityException is only logged.
                try {
                    //参数2和3，如果参数3不为0，则以参数3优先；参数2网络定位最小的时间间隔；参数3网络定位最小的位移变化(单位是米)；参数4，位置监听器
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, gpsLocationListener);
                } catch (SecurityException exp) {
                    Log.e(GLocationProviderImpl.class.getSimpleName(), exp.getMessage());
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onProviderDisabled(String provider) {
                DebugLog.e("GPS定位: Disabled");
                DebugLog.e("定位:开始网络定位");
                // When falling back to network updates, the flag is cleared so the first GPS fix
                // after GPS returns unregisters them again.
                isRemovedNetWorkListener = false;
                try {
                    //参数2和3，如果参数3不为0，则以参数3优先；参数2网络定位最小的时间间隔；参数3网络定位最小的位移变化(单位是米)；参数4，位置监听器
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, netWorkLocationListener);
                } catch (SecurityException locationException) {
                    Log.e(GLocationProviderImpl.class.getSimpleName(), locationException.getMessage());
                }
            }
        };

        initLastCityInfo();
    }

    private void locationSuccess(Location location) {
        // This early return also skips the event below, so fixes that arrive while a geocode is
        // pending are not posted at all.
        if (isSearching){
            return;
        }
        // Geocodes at most every 600000 ms, or ten minutes. After a success at minute 0, a fix at
        // minute 9 only posts an event, while one at minute 10 plus 1 ms geocodes again.
        if (lastSearchCityTimestamp == 0
                || System.currentTimeMillis() - lastSearchCityTimestamp > 600000) {
            isSearching = true;
            mapApiClient.geocodeAddressFromLocationObservable(location.getLatitude(), location.getLongitude(), true)
                    .subscribe(address -> {
                        // Cleared before the null check and in the error handler too, so a failed
                        // lookup never blocks later fixes.
                        isSearching = false;
                        if (address == null) {
                            return;
                        }
                        // Stamped only when a real address arrives, so a null result lets the next
                        // fix try again immediately.
                        lastSearchCityTimestamp = System.currentTimeMillis();
                        LocationInfo locationInfo = new LocationInfo(location.getLatitude(), location.getLongitude(), address.city, address.placeId);
                        locationInfo.setLatitude(location.getLatitude());
                        locationInfo.setLongitude(location.getLongitude());
                        MainApplication.getApplication().setAppLocation(locationInfo);
                        saveLastCityInfo(address.city, location);
                    }, throwable -> isSearching = false);
        }

        // Posted for every fix that passes the isSearching check, whether or not a geocode
        // started.
        LocationChangedEvent event = new LocationChangedEvent();
        event.latitude = location.getLatitude();
        event.longitude = location.getLongitude();
        event.accuracy = location.getAccuracy();

        EventBus.getDefault().post(event);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startLocation() {
        // Removing both listeners first gives each start a clean registration; it also sets
        // isRemovedNetWorkListener, which is cleared again below before network updates resume.
        stopLocation();
        if (locationManager == null || netWorkLocationListener == null || gpsLocationListener == null) {
            return;
        }
        //参数2和3，如果参数3不为0，则以参数3优先；参数2网络定位最小的时间间隔；参数3网络定位最小的位移变化(单位是米)；参数4，位置监听器
        try {
            DebugLog.e("定位:开始网络定位");
            isRemovedNetWorkListener = false;
            // Network is requested before GPS in one try block, so a SecurityException on the
            // first request leaves GPS unrequested too.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, netWorkLocationListener);
            DebugLog.e("定位:开始GPS定位");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, gpsLocationListener);
        } catch (SecurityException locationException) {
            locationException.printStackTrace();
        }
    }

    @Override
    public void stopLocation() {
        if (locationManager != null) {
            if (netWorkLocationListener != null) {
                isRemovedNetWorkListener = true;
                locationManager.removeUpdates(netWorkLocationListener);
            }
            if (gpsLocationListener != null) {
                locationManager.removeUpdates(gpsLocationListener);
            }
        }
    }

    @Nullable
    @Override
    public Location getLastKnownLocation() {
        if (locationManager != null) {

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            criteria.setSpeedRequired(false);
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider != null && !provider.isEmpty() &&
                    ActivityCompat.checkSelfPermission(MainApplication.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                return locationManager.getLastKnownLocation(provider);
            }
        }

        return null;
    }

    private void initLastCityInfo() {
        // Only the name is restored, so after a restart the same city is not looked up again.
        mLastCityName = SharedPreferencesUtil.getLastCityName(MainApplication.getApplication());
    }

    private void saveLastCityInfo(String city, Location location) {
        // A non-empty stored city equal to the new one ends here; a null city never equals the
        // stored name, so it goes on to the lookup.
        if (!TextUtils.isEmpty(mLastCityName)
                && mLastCityName.equals(city)) {
            return;
        }
        DebugLog.i("last city: " + city);

        // The stored name changes only when this lookup returns an address, so until then each
        // reverse geocode of a different city starts another lookup.
        mapApiClient.geocodeLocationFromAddressObservable(city)
                .subscribe(address -> {
                    if (address == null) {
                        return;
                    }
                    mLastCityLatitude = address.location.latitude;
                    mLastCityLongitude = address.location.longitude;
                    mLastCityName = city;
                    mLastCityPlaceId = address.placeId;
                    DebugLog.i("search location from name: " + mLastCityLongitude + ", " + mLastCityLatitude);

                    DebugLog.i("set location to shared references");
                    // Center, bounds, name and place id are persisted first, then the same values,
                    // with bounds, are handed to the application.
                    SharedPreferencesUtil.saveLastCityLocation(MainApplication.getApplication(), mLastCityLatitude, mLastCityLongitude);
                    SharedPreferencesUtil.saveLastCityLocationBounds(MainApplication.getApplication(),
                            address.northeastLlyLatLng.latitude, address.northeastLlyLatLng.longitude
                            , address.southwestLatLng.latitude, address.southwestLatLng.longitude);
                    SharedPreferencesUtil.saveLastCityName(MainApplication.getApplication(), mLastCityName);
                    SharedPreferencesUtil.saveLastCityPlaceId(MainApplication.getApplication(), mLastCityPlaceId);
                    LocationInfo locationInfo = new LocationInfo(mLastCityLatitude, mLastCityLongitude, mLastCityName, mLastCityPlaceId);
                    locationInfo.city_northeast_lat = address.northeastLlyLatLng.latitude;
                    locationInfo.city_northeast_lng = address.northeastLlyLatLng.longitude;
                    locationInfo.city_southwest_lat = address.southwestLatLng.latitude;
                    locationInfo.city_southwest_lng = address.southwestLatLng.longitude;
                    MainApplication.getApplication().setLastCityInfo(locationInfo);

                    // A second event with the same device fix follows the city update, so one fix
                    // can produce two events.
                    LocationChangedEvent event = new LocationChangedEvent();
                    event.latitude = location.getLatitude();
                    event.longitude = location.getLongitude();
                    event.accuracy = location.getAccuracy();

                    EventBus.getDefault().post(event);
                });
    }
}
