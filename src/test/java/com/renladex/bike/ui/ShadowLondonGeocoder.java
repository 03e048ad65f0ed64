/*
 * Robolectric shadow of Geocoder, active where a test names it in @Config(shadows). isPresent
 * reports true, reverse lookups return one fixed address that echoes the given coordinates, and
 * name lookups filter a small table.
 */
package com.renladex.bike.ui;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, which has no data on the host: every position is in London, and names
 * are looked up among a few places it holds.
 */
@Implements(Geocoder.class)
public class ShadowLondonGeocoder {

    /**
     * Rows of name, latitude and longitude, and row order sets result order when maxResults cuts
     * the list.
     */
    private static final Object[][] PLACES = {
            {"London", 51.5074, -0.1278},
            {"Cambridge", 52.2053, 0.1218},
            {"Tower Bridge", 51.5055, -0.0754},
            {"Borough Market", 51.5055, -0.0910},
            {"Kew Gardens", 51.4787, -0.2956},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // maxResults is ignored, and one address comes back whatever the coordinates.
        Address address = new Address(Locale.UK);
        address.setLocality("London");
        address.setAddressLine(0, "Trafalgar Square, London");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            String name = (String) place[0];
            // A case-insensitive substring test on the trimmed query, so " bridge " finds Tower
            // Bridge, and matches stop once maxResults are found.
            if (found.size() < maxResults && name.toLowerCase(Locale.UK).contains(locationName.trim().toLowerCase(Locale.UK))) {
                Address address = new Address(Locale.UK);
                address.setFeatureName(name);
                // Only Cambridge has its own locality, so its line reads "Cambridge, Cambridge"
                // while the others end in London.
                address.setLocality("Cambridge".equals(name) ? name : "London");
                address.setAddressLine(0, name + ", " + address.getLocality());
                address.setLatitude((Double) place[1]);
                address.setLongitude((Double) place[2]);
                found.add(address);
            }
        }
        return found;
    }
}
