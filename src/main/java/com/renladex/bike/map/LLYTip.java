/*
 * Mutable parcelable record of two text lines, a coordinate and an id, so it can pass between
 * Android components inside an Intent or Bundle.
 */
package com.renladex.bike.map;

import android.os.Parcel;
import android.os.Parcelable;

public class LLYTip implements Parcelable{
    public String primaryText;
    public String secondaryText;
    public double latitude;
    public double longitude;
    public String id;

    public LLYTip() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two strings, two doubles, then
     * id.
     */
    protected LLYTip(Parcel in) {
        primaryText = in.readString();
        secondaryText = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primaryText);
        dest.writeString(secondaryText);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(id);
    }

    public static final Creator<LLYTip> CREATOR = new Creator<LLYTip>() {
        @Override
        public LLYTip createFromParcel(Parcel in) {
            return new LLYTip(in);
        }

        @Override
        public LLYTip[] newArray(int size) {
            return new LLYTip[size];
        }
    };
}
