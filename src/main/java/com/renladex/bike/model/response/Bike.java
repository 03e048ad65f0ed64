/*
 * Represents one bike with its position, lock state, battery, price, appearance and lock
 * identifiers. Its Parcelable support pairs writeToParcel with a Parcel constructor that must list
 * fields in the same order. equals and hashCode key on id plus the isLocked field. The isLocked()
 * method instead derives lock state from lockStatus. shouldShowPowerBattery decides from
 * electricKind whether a battery level applies.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renladex.bike.model.enums.LockStatus;

public class Bike implements Parcelable {

    public static final String INTENT_KEY_BIKE_ID = "bike_id";
    public static final String INTENT_KEY_PARCELABLE_BIKE = "parcelable_bike";
    public static final String INTENT_KEY_BIKE_CODE = "bike_code";

    /**
     * Holds a unit price and unit interval. It parcels unitPrice before unitInterval and reads
     * them back in that order.
     */
    public static class Price implements Parcelable {

        public double unitPrice;
        public int unitInterval;

        protected Price(Parcel in) {
            this.unitPrice = in.readDouble();
            this.unitInterval = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.unitPrice);
            dest.writeInt(this.unitInterval);
        }

        public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
            @Override
            public Price createFromParcel(Parcel source) {
                return new Price(source);
            }

            @Override
            public Price[] newArray(int size) {
                return new Price[size];
            }
        };
    }

    public enum BikeElectricKind {

        None, Half, Full,
    }

    public double latitude;
    public double longitude;
    public LockStatus lockStatus;
    public int kind;
    /**
     * 是否新的lock状态属性
     */
    public boolean isNewLockStatus;
    public int powerBattery; // 电池电量
    public String id;
    public String code;
    public Price price;
    public String comments;
    public String photoUrl;// image的URL
    public String photoId;// image的ID
    public String franchisee;// 加盟商ID
    public String color; // 车子颜色
    public String colorIcon; // 车子颜色的icon
    public String icon; // 车子的icon
    public boolean likedByMe; // 是否点过赞
    @Deprecated
    public int battery;
    @Deprecated
    public String key;
    public boolean isLocked;
    public boolean isFaulty;
    public String lockCode;// 车锁的蓝牙code
    public String macAddress;// 车锁的Mac地址
    /**
     * Holds an enum name as a string. shouldShowPowerBattery compares it case-insensitively
     * against Full and Half.
     */
    public String electricKind = BikeElectricKind.None.toString();

    public Bike() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. Each boolean comes back from a single
     * byte, where any nonzero value means true.
     */
    protected Bike(Parcel in) {
        this.id = in.readString();
        this.code = in.readString();
        this.photoId = in.readString();
        this.photoUrl = in.readString();
        this.comments = in.readString();
        this.likedByMe = in.readByte() != 0;
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.battery = in.readInt();
        this.isLocked = in.readByte() != 0;
        // lockStatus travels through Java serialization, so a null status is restored as null.
        this.lockStatus = (LockStatus) in.readSerializable();
        this.icon = in.readString();
        this.key = in.readString();
        this.kind = in.readInt();
        this.isNewLockStatus = in.readByte() != 0;
        this.isFaulty = in.readByte() != 0;
        this.powerBattery = in.readInt();

        this.color = in.readString();
        this.colorIcon = in.readString();
        this.franchisee = in.readString();
        // Price's class loader is needed to rebuild the nested Price, and a null price stays null.
        this.price = in.readParcelable(Price.class.getClassLoader());
        this.electricKind = in.readString();
    }

    /**
     * Another Bike matches when its isLocked field and id agree. The field is compared, not
     * isLocked(), so bikes with different lockStatus values can still be equal. The other bike's
     * id is dereferenced, so a Bike with a null id throws NullPointerException here. Arguments
     * that are not Bikes fall back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Bike) {
            Bike bike = (Bike) o;
            return bike.isLocked == isLocked && bike.id.equals(id);
        }
        return super.equals(o);
    }

    /**
     * Mixes id and the isLocked field as equals does. A null id counts as 0, so a locked bike with
     * no id hashes to 1.
     */
    @Override
    public int hashCode() {
        return 31 * (id == null ? 0 : id.hashCode()) + (isLocked ? 1 : 0);
    }

    /**
     * Returns true for the Locked and Locking statuses; any other status, or null, gives false. It
     * ignores the isLocked field.
     */
    public boolean isLocked() {
        return lockStatus == LockStatus.Locked || lockStatus == LockStatus.Locking;
    }

    public static final Creator<Bike> CREATOR = new Creator<Bike>() {
        @Override
        public Bike createFromParcel(Parcel in) {
            return new Bike(in);
        }

        @Override
        public Bike[] newArray(int size) {
            return new Bike[size];
        }
    };

    /**
     * True only for a non-empty electricKind equal to Full or Half, ignoring case. For example,
     * half gives true, while None, empty or null give false.
     */
    public boolean shouldShowPowerBattery() {
        return !TextUtils.isEmpty(electricKind) && (electricKind.equalsIgnoreCase(
                BikeElectricKind.Full.toString()) ||
                electricKind.equalsIgnoreCase(BikeElectricKind.Half.toString()));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must stay in step with the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.photoId);
        dest.writeString(this.photoUrl);
        dest.writeString(this.comments);
        dest.writeByte(this.likedByMe ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.battery);
        dest.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.lockStatus);
        dest.writeString(this.icon);
        dest.writeString(this.key);
        dest.writeInt(this.kind);
        dest.writeByte(this.isNewLockStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFaulty ? (byte) 1 : (byte) 0);
        dest.writeInt(this.powerBattery);
        dest.writeString(this.color);
        dest.writeString(this.colorIcon);
        dest.writeString(this.franchisee);
        dest.writeParcelable(this.price, flags);
        dest.writeString(this.electricKind);
    }
}
