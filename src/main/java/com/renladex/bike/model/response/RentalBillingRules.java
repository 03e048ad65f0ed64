/*
 * Holds a list of rental billing rules and offers static filters over such lists. An Item may
 * arrive without a code, and fillCodeField sets a default from bikeKind. Each of the four static
 * helpers calls it on every item it visits before reading code, and so does the Parcel
 * constructor. The filters pick enabled rules by bike kind, or drop codes that BikeManager reports
 * as single-bike. Items write and read their fields in one fixed order.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.ui.home.BikeManager;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RentalBillingRules {

    public List<Item> items;
    public int count;

    /**
     * A null list leaves items null and count 0; otherwise count is the list size at construction.
     */
    public RentalBillingRules(List<Item> items) {
        if (items != null) {
            this.count = items.size();
            this.items = items;
        }
    }

    @Deprecated
    public static Item getRentalBillingRule(List<Item> itemList, String code) {
        for (Item item : itemList) {
            item.fillCodeField();
            if (item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }

    @Deprecated
    public static List<Item> getEnableAndExCludeRules(List<Item> itemList) {
        List<Item> enableRules = new ArrayList<>();
        for (Item item : itemList) {
            item.fillCodeField();

            if (!BikeManager.getInstance().isSingleBike(item.code)) {
                if (item.isEnabled) {
                    enableRules.add(item);
                }
            }
        }
        return enableRules;
    }

    @Deprecated
    public static List<Item> getBTRules(List<Item> itemList) {
        List<Item> enableRules = new ArrayList<>();
        for (Item item : itemList) {
            item.fillCodeField();
            if (item.bikeKind == 2 && item.isEnabled) {
                enableRules.add(item);
            }
        }
        return enableRules;
    }

    @Deprecated
    public static List<Item> getSCRules(List<Item> itemList) {
        List<Item> enableRules = new ArrayList<>();
        for (Item item : itemList) {
            item.fillCodeField();
            if (item.bikeKind == 1 && item.isEnabled) {
                enableRules.add(item);
            }
        }
        return enableRules;
    }

    public static class Item implements Serializable, Parcelable{
        public boolean needPrepay;
        public String code;

        /**
         * Gson reads this from the JSON key unitInterval.
         */
        @SerializedName("unitInterval")
        public int unitLength;
        public double unitPrice;
        public String name;
        public double displayPrice;
        public boolean isEnabled = true;
        public int bikeKind;

        /**
         * Reads fields in the order writeToParcel writes them, with each boolean as one byte. It
         * then fills a missing code, so parcelled items always have one.
         */
        protected Item(Parcel in) {
            needPrepay = in.readByte() != 0;
            code = in.readString();
            unitLength = in.readInt();
            unitPrice = in.readDouble();
            name = in.readString();
            displayPrice = in.readDouble();
            isEnabled = in.readByte() != 0;
            bikeKind = in.readInt();

            fillCodeField();
        }

        // Defaults a missing code according to the bike kind
        private void fillCodeField() {
            // A code that is already set is never overwritten.
            if (code != null) return;

            if (bikeKind == 2) {
                code = "Time30B";
            } else {
                code = "Time30";
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Item) {
                Item other = (Item)o;
                return this.bikeKind == other.bikeKind && this.code.equals(other.code);
            }
            return super.equals(o);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (needPrepay ? 1 : 0));
            dest.writeString(code);
            dest.writeInt(unitLength);
            dest.writeDouble(unitPrice);
            dest.writeString(name);
            dest.writeDouble(displayPrice);
            dest.writeByte((byte) (isEnabled ? 1 : 0));
            dest.writeInt(bikeKind);
        }

        @Override
        public int describeContents() {
            return 0;
        }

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
