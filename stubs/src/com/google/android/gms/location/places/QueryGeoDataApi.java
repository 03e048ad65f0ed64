/*
 * Stand-in for the Google Places web service behind Google Play services'
 * com.google.android.gms.location.places.GeoDataApi. Predictions come from the device's geocoder
 * (android.location.Geocoder.getFromLocationName): each place it finds for the typed query is
 * offered with its own position; a name it does not find gets no prediction. A place id carries
 * the place's position and name, so getPlaceById answers from the id alone.
 */
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class QueryGeoDataApi implements GeoDataApi {

    private static final String ID_PREFIX = "ll:";
    /**
     * The status the real service gives for an unknown place id.
     */
    private static final int NOT_FOUND = 9011;
    /**
     * The status the real service gives when it can't be reached.
     */
    private static final int NETWORK_ERROR = 7;
    private static final int MAX_PREDICTIONS = 5;

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        // The bounds and filter are ignored, whereas the real service biases predictions to the
        // bounds.
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer await() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                String name = query == null ? "" : query.trim();
                // A null or blank query succeeds with no predictions, without asking the geocoder.
                if (TextUtils.isEmpty(name)) {
                    return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
                }
                try {
                    for (Address address : new Geocoder(client.getContext()).getFromLocationName(name, MAX_PREDICTIONS)) {
                        String found = TextUtils.isEmpty(address.getFeatureName()) ? name : address.getFeatureName();
                        predictions.add(prediction(new LatLng(address.getLatitude(), address.getLongitude()), found,
                                address.getLocality()));
                    }
                } catch (IOException e) {
                    // A geocoder IOException gives NETWORK_ERROR and no predictions.
                    return new AutocompletePredictionBuffer(new Status(NETWORK_ERROR), predictions);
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
                return new PlaceBuffer(places.isEmpty() ? new Status(NOT_FOUND) : Status.RESULT_SUCCESS, places);
            }
        };
    }

    private static AutocompletePrediction prediction(LatLng latLng, String name, String locality) {
        // Unlike the real opaque ids, this one spells out position and name, e.g.
        // ll:51.500000,-0.120000,Bridge; Locale.US keeps a dot as decimal mark so place() can
        // parse it back.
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
                return locality == null ? "" : locality;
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
        // The limit of 3 keeps any commas in the name inside the last part.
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
