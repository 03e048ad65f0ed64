/*
 * Holds one ride's bike number, billing code, distance, start and end times and identifiers, and
 * carries them between components as a Parcelable. The Joda DateTime times go through the parcel
 * as Serializable objects.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class LocalTrip implements Parcelable {
    public String bikeNo;
    public String billingCode;
    public String distance;
    public DateTime startTime;
    public DateTime endTime;
    public String tripId;
    public String orderId;

    /**
     * Parameter order differs from field order: endTime comes before startTime, so callers pass
     * the end time as the second argument.
     */
    public LocalTrip(String bikeNo, DateTime endTime, DateTime startTime, String distance, String billingCode, String tripId, String orderId) {
        this.bikeNo = bikeNo;
        this.endTime = endTime;
        this.startTime = startTime;
        this.distance = distance;
        this.billingCode = billingCode;
        this.tripId = tripId;
        this.orderId = orderId;
    }

    /**
     * Reads bikeNo, distance, billingCode, startTime and endTime in the order writeToParcel writes
     * them; the DateTime casts depend on that order.
     */
    protected LocalTrip(Parcel in) {
        this.bikeNo = in.readString();
        this.distance = in.readString();
        this.billingCode = in.readString();
        this.startTime = (DateTime) in.readSerializable();
        this.endTime = (DateTime) in.readSerializable();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bikeNo);
        dest.writeString(this.distance);
        dest.writeString(this.billingCode);
        dest.writeSerializable(this.startTime);
        dest.writeSerializable(this.endTime);
    }


    public static final Creator<LocalTrip> CREATOR = new Creator<LocalTrip>() {
        @Override
        public LocalTrip createFromParcel(Parcel source) {
            return new LocalTrip(source);
        }

        @Override
        public LocalTrip[] newArray(int size) {
            return new LocalTrip[size];
        }
    };
}
