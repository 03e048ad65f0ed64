/*
 * Response whose data carries a list of ticket Items and a count. Each Item is Parcelable and is
 * written and read field by field in one fixed order.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * 月票列表
 */
public class QuerySeasonTicketReponse extends ResponseModel {

    public Data data;

    public static class Data {
        public List<Item> items;
        public int count;
    }

    public static class Item implements Parcelable {
        public long id;
        public double price;
        public double period;
        public String name;

        /**
         * Reads id, price, period and name in exactly the order writeToParcel writes them. A
         * change on one side must be made on the other, or every later field is read from the
         * wrong bytes.
         */
        protected Item(Parcel in) {
            id = in.readLong();
            price = in.readDouble();
            period = in.readDouble();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeDouble(price);
            dest.writeDouble(period);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds Items from a Parcel and sizes arrays of them for Parcel readers.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
