package com.renladex.bike.ui;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's geocoder, which has no data on the host: every place is in London. */
@Implements(Geocoder.class)
public class ShadowLondonGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.UK);
        address.setLocality("London");
        address.setAddressLine(0, "Trafalgar Square, London");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return getFromLocation(51.5074, -0.1278, maxResults);
    }
}
