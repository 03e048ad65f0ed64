package com.renladex.bike.gmap;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LLYAddress;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYWalkPath;
import com.bratarel.loginlib.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Geocoding and walking routes for the Google-map flavour, through the platform's
 * android.location.Geocoder. Each lookup runs on the io scheduler and answers on the main thread,
 * so callers may subscribe without schedulers. A lookup that finds nothing emits null.
 */
public class GMapApiClient {

    /**
     * Walking speed used for route durations, 4.5 km/h.
     */
    private static final double WALK_SPEED_METERS_PER_SECOND = 1.25;
    /**
     * Half the side of the box taken as a city's bounds around its centre, in degrees.
     */
    private static final double CITY_HALF_SPAN_DEGREES = 0.25;

    /**
     * The address, city and province of a point. The city's place id is its name: the geocoder has
     * no place ids of its own. fromProvider only tells the log who asked.
     */
    public Observable<LLYAddress> geocodeAddressFromLocationObservable(double latitude, double longitude, boolean fromProvider) {
        return Observable.fromCallable(() -> {
            Address found = first(geocoder().getFromLocation(latitude, longitude, 1));
            DebugLog.d("geocode " + latitude + "," + longitude + (fromProvider ? " (provider)" : "") + " -> " + found);
            if (found == null) {
                return null;
            }
            LLYAddress address = new LLYAddress();
            address.location = new LLYLatLng(latitude, longitude);
            address.address = addressLine(found);
            address.city = city(found);
            address.province = found.getAdminArea();
            address.placeId = address.city;
            return address;
        }).onErrorReturn(this::notFound)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A city's centre and bounds, the bounds being a box around the centre.
     */
    public Observable<LLYAddress> geocodeLocationFromAddressObservable(String city) {
        return Observable.fromCallable(() -> {
            if (TextUtils.isEmpty(city)) {
                return null;
            }
            Address found = first(geocoder().getFromLocationName(city, 1));
            DebugLog.d("geocode " + city + " -> " + found);
            if (found == null || !found.hasLatitude() || !found.hasLongitude()) {
                return null;
            }
            LLYAddress address = new LLYAddress();
            address.location = new LLYLatLng(found.getLatitude(), found.getLongitude());
            address.address = addressLine(found);
            address.city = TextUtils.isEmpty(city(found)) ? city : city(found);
            address.province = found.getAdminArea();
            address.placeId = address.city;
            address.northeastLlyLatLng = new LLYLatLng(found.getLatitude() + CITY_HALF_SPAN_DEGREES,
                    found.getLongitude() + CITY_HALF_SPAN_DEGREES, true);
            address.southwestLatLng = new LLYLatLng(found.getLatitude() - CITY_HALF_SPAN_DEGREES,
                    found.getLongitude() - CITY_HALF_SPAN_DEGREES, true);
            return address;
        }).onErrorReturn(this::notFound)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A walk straight from origin to destination, its length, its time at walking speed, and the
     * destination's address when the geocoder knows it.
     */
    public Observable<LLYWalkPath> calculateWalkRoute(LLYLatLng origin, LLYLatLng destination) {
        return Observable.fromCallable(() -> {
            LLYWalkPath path = new LLYWalkPath();
            path.start = origin;
            path.end = destination;
            LLYWalkPath.LLYWarkStep step = new LLYWalkPath.LLYWarkStep();
            step.polyline = new ArrayList<>();
            step.polyline.add(origin);
            step.polyline.add(destination);
            path.steps.add(step);
            path.distance = GMapUtil.calculateLineDistance(origin, destination);
            path.duration = Math.round(path.distance / WALK_SPEED_METERS_PER_SECOND);
            Address end = null;
            try {
                end = first(geocoder().getFromLocation(destination.latitude, destination.longitude, 1));
            } catch (IOException e) {
                DebugLog.w("no address for " + destination + ": " + e.getMessage());
            }
            path.endAddress = end != null ? addressLine(end) : "";
            return path;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private LLYAddress notFound(Throwable throwable) {
        DebugLog.w("geocoding failed: " + throwable.getMessage());
        return null;
    }

    private static Geocoder geocoder() throws IOException {
        if (!Geocoder.isPresent()) {
            throw new IOException("no geocoder on this device");
        }
        return new Geocoder(MainApplication.getApplication(), Locale.getDefault());
    }

    private static Address first(List<Address> addresses) {
        return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
    }

    private static String addressLine(Address address) {
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
    }

    private static String city(Address address) {
        return !TextUtils.isEmpty(address.getLocality()) ? address.getLocality() : address.getSubAdminArea();
    }
}
