/*
 * Parcelable with no fields: the parcel constructor reads nothing and writeToParcel writes
 * nothing, so a parcel round trip yields a new empty instance.
 */
package com.renladex.bike.model.common;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalTargetParameters implements Parcelable {
    public InternalTargetParameters() {

    }

    protected InternalTargetParameters(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Parcel.readParcelable finds this object by reflection, so it has to stay a public static
     * final field named CREATOR.
     */
    public static final Creator<InternalTargetParameters> CREATOR = new Creator<InternalTargetParameters>() {
        @Override
        public InternalTargetParameters createFromParcel(Parcel in) {
            return new InternalTargetParameters(in);
        }

        @Override
        public InternalTargetParameters[] newArray(int size) {
            return new InternalTargetParameters[size];
        }
    };
}
