/*
 * Stand-in for the Google Places web service behind Google Play services'
 * com.google.android.gms.location.places.GeoDataApi. Predictions come from android.location.Geocoder
 * for the typed query, those inside the given bounds first; when the geocoder knows nothing of it,
 * the query itself is offered as a place at the centre of the bounds. A place id carries the
 * place's position and name, so getPlaceById answers from the id alone.
 */
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import com.bratarel.loginlib.util.DebugLog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class GeocoderGeoDataApi implements GeoDataApi {

    private static final int MAX_RESULTS = 5;
    private static final String ID_PREFIX = "ll:";

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer await() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                if (TextUtils.isEmpty(query)) {
                    return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
                }
                for (Address address : geocode(client, query, bounds)) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    String name = !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName() : query;
                    String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
                    predictions.add(prediction(new LatLng(address.getLatitude(), address.getLongitude()), name, line));
                }
                if (predictions.isEmpty()) {
                    LatLng center = bounds != null ? bounds.getCenter() : new LatLng(0, 0);
                    predictions.add(prediction(center, query, ""));
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            }
        };
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return new PendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer await() {
                List<Place> places = new ArrayList<>();
                for (String placeId : placeIds) {
                    Place place = place(placeId);
                    if (place != null) {
                        places.add(place);
                    }
                }
                return new PlaceBuffer(places.isEmpty() ? new Status(9011) : Status.RESULT_SUCCESS, places);
            }
        };
    }

    /**
     * The places the geocoder knows by this name, those inside the bounds first (the bounds bias
     * the answer, as they do for the real service).
     */
    private static List<Address> geocode(GoogleApiClient client, String query, LatLngBounds bounds) {
        if (!Geocoder.isPresent()) {
            return Collections.emptyList();
        }
        List<Address> addresses;
        try {
            addresses = new Geocoder(client.getContext(), Locale.getDefault()).getFromLocationName(query, MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.w("geocoding \"" + query + "\" failed: " + e.getMessage());
            return Collections.emptyList();
        }
        if (addresses == null) {
            return Collections.emptyList();
        }
        List<Address> sorted = new ArrayList<>();
        for (Address address : addresses) {
            if (bounds != null && address.hasLatitude() && address.hasLongitude()
                    && inside(bounds, address.getLatitude(), address.getLongitude())) {
                sorted.add(address);
            }
        }
        for (Address address : addresses) {
            if (!sorted.contains(address)) {
                sorted.add(address);
            }
        }
        return sorted;
    }

    private static boolean inside(LatLngBounds bounds, double latitude, double longitude) {
        return bounds.southwest.latitude <= latitude && latitude <= bounds.northeast.latitude
                && bounds.southwest.longitude <= longitude && longitude <= bounds.northeast.longitude;
    }

    private static AutocompletePrediction prediction(LatLng latLng, String name, String secondary) {
        String placeId = String.format(Locale.US, "%s%.6f,%.6f,%s", ID_PREFIX, latLng.latitude, latLng.longitude, name);
        return new AutocompletePrediction() {
            @Override
            public String getPlaceId() {
                return placeId;
            }

            @Override
            public CharSequence getPrimaryText(CharacterStyle matchStyle) {
                return name;
            }

            @Override
            public CharSequence getSecondaryText(CharacterStyle matchStyle) {
                return secondary;
            }
        };
    }

    /**
     * Null for an id this stand-in did not hand out.
     */
    private static Place place(String placeId) {
        if (placeId == null || !placeId.startsWith(ID_PREFIX)) {
            return null;
        }
        String[] parts = placeId.substring(ID_PREFIX.length()).split(",", 3);
        if (parts.length < 3) {
            return null;
        }
        LatLng latLng;
        try {
            latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
        String name = parts[2];
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
