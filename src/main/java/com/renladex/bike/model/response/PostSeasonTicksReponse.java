/*
 * Response to a season-ticket purchase, carrying one Data record that can be passed between
 * Android components as a Parcelable. The outer object writes only its data field and hands the
 * work to Data. Data's constructor reads fields in exactly the order its writeToParcel writes
 * them. expiry travels as a Java-serialized Joda DateTime.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratarel.loginlib.model.response.ResponseModel;

import org.joda.time.DateTime;

public class PostSeasonTicksReponse extends ResponseModel implements Parcelable{

    public Data data;

    protected PostSeasonTicksReponse(Parcel in) {
        // Reads with Data's class loader so the nested Parcelable can be rebuilt.
        data = in.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are carried.
        return 0;
    }

    public static final Creator<PostSeasonTicksReponse> CREATOR = new Creator<PostSeasonTicksReponse>() {
        @Override
        public PostSeasonTicksReponse createFromParcel(Parcel in) {
            return new PostSeasonTicksReponse(in);
        }

        @Override
        public PostSeasonTicksReponse[] newArray(int size) {
            return new PostSeasonTicksReponse[size];
        }
    };

    public static class Data implements Parcelable {
        public long id;
        public int amount;
        public int period;
        public DateTime expiry;
        public double balance;

        /**
         * Reads long, int, int, serializable, double in the same order writeToParcel writes them.
         * Reordering either side shifts every later value.
         */
        protected Data(Parcel in) {
            id = in.readLong();
            amount = in.readInt();
            period = in.readInt();
            // The cast pairs with writeSerializable in writeToParcel.
            expiry = (DateTime) in.readSerializable();
            balance = in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeInt(amount);
            dest.writeInt(period);
            dest.writeSerializable(expiry);
            dest.writeDouble(balance);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
