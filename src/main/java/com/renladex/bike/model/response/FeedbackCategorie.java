/*
 * Models feedback categories as a count plus a list of FeedbackCategoryClass. Each category holds
 * identifying strings and a list of Item entries that carry ridable and billing flags. The @State
 * fields are the ones the matching Icepick injector classes save to and restore from a Bundle,
 * with both lists going through SerializableListBundler. The nested classes are also Parcelable,
 * each with a writeToParcel and a Parcel constructor that must agree on field order.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.bundle.SerializableListBundler;

import icepick.State;

import java.io.Serializable;
import java.util.List;

public class FeedbackCategorie implements Serializable {
    @State public int count;
    /**
     * Declares SerializableListBundler so the injector stores this list with that bundler rather
     * than a plain Bundle type.
     */
    @State(SerializableListBundler.class) public List<FeedbackCategoryClass> items;

    public static class FeedbackCategoryClass implements Serializable, Parcelable {
        @State public String id;
        @State public String code;
        @State public String name;
        @State public String pictureUrl;
        @State public String kind;
        @State(SerializableListBundler.class) public List<Item> items; //所有的车故障问题

        public FeedbackCategoryClass() {
        }

        public FeedbackCategoryClass(String id) {
            this.id = id;
        }

        /**
         * Reads the five strings and the item list in the order writeToParcel writes them.
         */
        protected FeedbackCategoryClass(Parcel in) {
            this.id = in.readString();
            this.code = in.readString();
            this.name = in.readString();
            this.pictureUrl = in.readString();
            this.kind = in.readString();
            // readArrayList needs Item's class loader to recreate the elements that writeList
            // wrote.
            this.items = in.readArrayList(Item.class.getClassLoader());
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.code);
            dest.writeString(this.name);
            dest.writeString(this.pictureUrl);
            dest.writeString(this.kind);
            // A null list is written as a null marker and comes back as null, not as an empty
            // list.
            dest.writeList(this.items);
        }

        /**
         * Android rebuilds categories from a Parcel through this CREATOR, either singly or as a
         * sized array.
         */
        public static final Creator<FeedbackCategoryClass> CREATOR =
                new Creator<FeedbackCategoryClass>() {
                    @Override public FeedbackCategoryClass createFromParcel(Parcel source) {
                        return new FeedbackCategoryClass(source);
                    }

                    @Override public FeedbackCategoryClass[] newArray(int size) {
                        return new FeedbackCategoryClass[size];
                    }
                };
    }

    public static class Item implements Parcelable, Serializable {
        @State public String id;
        @State public String name;
        @State public String code;
        @State public boolean isRidable;
        @State public boolean canBilling;

        public Item() {
        }

        public Item(String id) {
            this.id = id;
        }

        /**
         * Reads the three strings, then the two booleans stored as bytes, in writeToParcel's
         * order; any nonzero byte means true.
         */
        protected Item(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.code = in.readString();
            this.isRidable = in.readByte() != 0;
            this.canBilling = in.readByte() != 0;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.code);
            dest.writeByte(this.isRidable ? (byte) 1 : (byte) 0);
            dest.writeByte(this.canBilling ? (byte) 1 : (byte) 0);
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
