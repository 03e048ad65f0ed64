/*
 * Pairs a map coordinate with an address string and a display name, and carries them between
 * Android components as a Parcelable. The static newInstance overloads all end in the
 * three-argument one. The parcel constructor reads the fields back in the order writeToParcel
 * writes them.
 */
package com.renladex.bike.map;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLngAddress implements Parcelable {
    public static final String INTENT_KEY_LAT_LNG_ADDRESS = "lat_lng_address";

    private LLYLatLng latLng;
    private String address;
    private String name;

    /**
     * Builds the coordinate from the tip's latitude and longitude. The tip's secondary text
     * becomes the address and its primary text becomes the name, each turned into a String by
     * String.valueOf.
     */
    public static LatLngAddress newInstance(LLYTip tip) {
        return newInstance(new LLYLatLng(tip.latitude, tip.longitude), String.valueOf(tip.secondaryText), String.valueOf(tip.primaryText));
    }

    /**
     * Uses the same string as both the address and the name.
     */
    public static LatLngAddress newInstance(LLYLatLng latLng, String address) {
        return newInstance(latLng, address, address);
    }

    public static LatLngAddress newInstance(LLYLatLng latLng, String address, String name) {
        LatLngAddress latlngAddress = new LatLngAddress();
        latlngAddress.latLng = latLng;
        latlngAddress.address = address;
        latlngAddress.name = name;
        return latlngAddress;
    }

    public LatLngAddress() {

    }

    /**
     * Must read latLng, address and name in exactly the order writeToParcel writes them; changing
     * the order on one side only would shift every later field.
     */
    protected LatLngAddress(Parcel in) {
        this.latLng = in.readParcelable(LLYLatLng.class.getClassLoader());
        this.address = in.readString();
        this.name = in.readString();
    }

    public static final Creator<LatLngAddress> CREATOR = new Creator<LatLngAddress>() {
        @Override
        public LatLngAddress createFromParcel(Parcel source) {
            return new LatLngAddress(source);
        }

        @Override
        public LatLngAddress[] newArray(int size) {
            return new LatLngAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.latLng, flags);
        dest.writeString(this.address);
        dest.writeString(this.name);
    }

    public LLYLatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LLYLatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
