/*
 * Describes a parking station with an id, name, capacity, center point and boundary polygon.
 * makeCenterPoint sets the center to the average of the boundary points. The Parcel constructor
 * and writeToParcel carry all fields in one order, including the points as a typed array.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.map.LLYLatLng;
import com.google.gson.annotations.SerializedName;

public class BikeStation implements Parcelable {

    public long id;
    public String name;
    /**
     * 车位总量
     */
    @SerializedName("capacity")
    public int totalSpaces;
    /**
     * 边界的中心点
     */
    public double gLatitude;
    public double gLongitude;
    /**
     * 边界点集合
     */
    public LLYLatLng[] points;

    protected BikeStation(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.totalSpaces = in.readInt();
        this.gLatitude = in.readDouble();
        this.gLongitude = in.readDouble();
        // Rebuilds the boundary array through LLYLatLng.CREATOR, matching writeTypedArray in
        // writeToParcel.
        this.points = in.createTypedArray(LLYLatLng.CREATOR);
    }

    /**
     * Averages the boundary coordinates: points (0,0) and (2,4) give the center (1,2). An empty
     * array yields NaN for both values, and a null array throws NullPointerException.
     */
    public void makeCenterPoint() {

        double latitude = 0.0;
        double longitude = 0.0;
        for (LLYLatLng point : points) {
            latitude += point.latitude;
            longitude += point.longitude;
        }
        gLatitude = latitude / points.length;
        gLongitude = longitude / points.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.totalSpaces);
        dest.writeDouble(this.gLatitude);
        dest.writeDouble(this.gLongitude);
        dest.writeTypedArray(this.points, 0);
    }

    public static final Parcelable.Creator<BikeStation> CREATOR
            = new Parcelable.Creator<BikeStation>() {
        @Override
        public BikeStation createFromParcel(Parcel source) {
            return new BikeStation(source);
        }

        @Override
        public BikeStation[] newArray(int size) {
            return new BikeStation[size];
        }
    };
}
