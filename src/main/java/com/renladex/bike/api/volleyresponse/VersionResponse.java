/*
 * Response model whose data field holds the newest release; Version can travel between Android
 * components as a Parcelable.
 */
package com.renladex.bike.api.volleyresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 最新版本
 */
public class VersionResponse extends ResponseModel {

    public Version data;

    /**
     * The latest version the system API offers; code is compared with the app's own version name.
     */
    public static class Version implements Parcelable {
        public String code;
        public String url;
        public String description;
        public boolean isMandatory;

        public Version() {
        }

        /**
         * Fields are read in the order writeToParcel writes them: code, url, description, then
         * isMandatory as one byte; the two methods must change together.
         */
        protected Version(Parcel in) {
            code = in.readString();
            url = in.readString();
            description = in.readString();
            isMandatory = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(url);
            dest.writeString(description);
            // 1 for true, 0 for false; the reader treats any non-zero byte as true.
            dest.writeByte((byte) (isMandatory ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // The contents hold no file descriptors, so no flags are reported.
            return 0;
        }

        public static final Creator<Version> CREATOR = new Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel in) {
                return new Version(in);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };
    }
}
