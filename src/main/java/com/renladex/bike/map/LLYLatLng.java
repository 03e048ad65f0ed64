/*
 * Immutable latitude/longitude pair used throughout the map layer, and parcelable so it can travel
 * in Android intents and bundles. The bounded constructor wraps longitude and clamps latitude,
 * rounding both to six decimals. The unbounded constructor, clone and the Parcel constructor keep
 * values exactly as given. equals and hashCode compare raw double bits, so a normalized and an
 * unnormalized copy of one point can differ, for example longitude 190 versus -170.
 */
package com.renladex.bike.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LLYLatLng implements Parcelable, Cloneable {
    /**
     * Locale.US keeps the decimal separator a dot, so Double.parseDouble in roundToSixDecimals can
     * read the formatted text under any default locale.
     */
    private static DecimalFormat decimalFormat =  new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
    public final double latitude;
    public final double longitude;

    public LLYLatLng(double lat, double lng) {
        this(lat, lng, false);
    }

    public LLYLatLng(double latitude, double longitude, boolean bounded) {
        if (bounded) {
            if (-180 <= longitude && longitude < 180) {
                this.longitude = roundToSixDecimals(longitude);
            } else {
                // Wraps into [-180, 180): 190 gives ((10 % 360) + 360) % 360 - 180 = -170, and
                // -190 gives ((-370 % 360) + 360) % 360 - 180 = 170; the extra +360 undoes Java's
                // negative remainder.
                this.longitude = roundToSixDecimals((((longitude - 180) % 360) + 360) % 360 - 180);
            }
            // An out-of-range latitude is only logged with a stack trace; construction continues
            // and the value is clamped below, so 95 becomes 90.
            if(latitude < -90 || latitude > 90) {
                // 抛出异常
                try {
                    throw new Exception("非法坐标值");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.latitude = roundToSixDecimals(Math.max(-90, Math.min(90, latitude)));
        } else {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    protected LLYLatLng(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Rounds by formatting to text with DecimalFormat's default half-even mode; for example,
     * 1.2345678 formats as "1.234568".
     */
    private static double roundToSixDecimals(double d) {
        return Double.parseDouble(decimalFormat.format(d));
    }

    @Override
    public LLYLatLng clone() {
        return new LLYLatLng(this.latitude, this.longitude);
    }

    @Override
    public int hashCode() {
        long lat = Double.doubleToLongBits(this.latitude);
        // Standard 31-based combination of each double's 64-bit pattern folded to an int,
        // consistent with the bitwise equals.
        int result = 31 + (int)(lat ^ lat >>> 32);
        long lng = Double.doubleToLongBits(this.longitude);
        result = result * 31 + (int)(lng ^ lng >>> 32);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(!(obj instanceof LLYLatLng)) {
            return false;
        } else {
            LLYLatLng other = (LLYLatLng)obj;
            // The bitwise comparison makes 0.0 and -0.0 unequal and makes NaN equal to itself.
            return Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(other.latitude)?false:Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(other.longitude);
        }
    }

    @Override
    public String toString() {
        return "lat/lng: (" + this.latitude + "," + this.longitude + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes latitude, then longitude; LLYLatLng(Parcel) must read them in this same order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<LLYLatLng> CREATOR = new Creator<LLYLatLng>() {
        @Override
        public LLYLatLng createFromParcel(Parcel in) {
            return new LLYLatLng(in);
        }

        @Override
        public LLYLatLng[] newArray(int size) {
            return new LLYLatLng[size];
        }
    };

    public String getAddress() {
        return "";
    }
}
