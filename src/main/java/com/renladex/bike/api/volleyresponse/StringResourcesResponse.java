/*
 * Response carrying a versioned map of text contents. The StringResource payload implements
 * Parcelable so it can be passed in a Parcel.
 */
package com.renladex.bike.api.volleyresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.HashMap;
import java.util.Map;

public class StringResourcesResponse extends ResponseModel {
    public StringResource data;

    public static class StringResource implements Parcelable {
        public int version;
        public Map<String, String> contents;

        /**
         * Reads the fields in the same order writeToParcel writes them, version first and then the
         * map. Changing the order on one side without the other breaks reading.
         */
        protected StringResource(Parcel in) {
            version = in.readInt();
            // Keys and values are read back using the class loader of HashMap.
            contents = in.readHashMap(HashMap.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(version);
            dest.writeMap(contents);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<StringResource> CREATOR = new Parcelable.Creator<StringResource>() {
            @Override
            public StringResource createFromParcel(Parcel in) {
                return new StringResource(in);
            }

            @Override
            public StringResource[] newArray(int size) {
                return new StringResource[size];
            }
        };
    }
}
