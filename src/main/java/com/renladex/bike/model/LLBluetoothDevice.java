/*
 * Wraps a scanned BluetoothDevice with its bike record and signal strength, parcelled in the order
 * device, bike, rssi. Equality looks only at the device, and RssiComparator puts the strongest
 * signal first. getLockCode is a separate static helper that turns a bike number into a hex
 * string.
 */
package com.renladex.bike.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.response.Bike;

import java.util.Comparator;

public class LLBluetoothDevice implements Parcelable {
    public BluetoothDevice device;

    public Bike bike;

    public int rssi;

    public LLBluetoothDevice(int rssi, BluetoothDevice device, Bike bike) {
        this.rssi = rssi;
        this.device = device;
        this.bike = bike;
    }

    @Override public boolean equals(Object o) {
        if (o instanceof LLBluetoothDevice) {
            LLBluetoothDevice other = (LLBluetoothDevice) o;
            return this.device.equals(other.device);
        } else {
            return super.equals(o);
        }
    }

    protected LLBluetoothDevice(Parcel in) {
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.bike = in.readParcelable(Bike.class.getClassLoader());
        this.rssi = in.readInt();
    }

    public static final Creator<LLBluetoothDevice> CREATOR = new Creator<LLBluetoothDevice>() {
        @Override
        public LLBluetoothDevice createFromParcel(Parcel source) {
            return new LLBluetoothDevice(source);
        }

        @Override
        public LLBluetoothDevice[] newArray(int size) {
            return new LLBluetoothDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.device, flags);
        dest.writeParcelable(this.bike, flags);
        dest.writeInt(this.rssi);
    }


    private static String digitAlphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ#$";

    /**
     * Each character of bikeNo becomes its index in digitAlphabet written as 6 binary digits. The
     * bits are then read back 4 at a time as hex digits, and "2" is put in front. For "1a",
     * indices 1 and 10 give "000001001010", grouped as 0000, 0100 and 1010, which yields "204a".
     * An empty bikeNo yields "2". A character outside the alphabet has index -1; its 32-digit
     * binary string is too large for Integer.parseInt, which throws NumberFormatException.
     */
    public static final String getLockCode(String bikeNo) {
        StringBuilder tempStr = new StringBuilder();
        for (int i = 0; i < bikeNo.length(); i++) {
            String word = bikeNo.substring(i, i + 1);
            tempStr.append(String.format("%06d", Integer.parseInt(Integer.toBinaryString(digitAlphabet.indexOf(word)))));
        }

        StringBuilder stringBuilder = new StringBuilder();
        String str = tempStr.toString();
        // Only whole 4-bit groups are converted; leftover bits are ignored
        for (int i = 0, si = str.length() / 4; i < si; i++) {
            String substring = str.substring(i * 4, i * 4 + 4);
            int charInt = Integer.parseInt(substring, 2);
            stringBuilder.append(Integer.toHexString(charInt));
        }

        return "2" + stringBuilder.toString();
    }

    /**
     * Sorts by rssi from highest to lowest. With lhs -40 and rhs -70, compare returns -30, so -40
     * comes first.
     */
    public static class RssiComparator implements Comparator<LLBluetoothDevice> {
        @Override
        public int compare(LLBluetoothDevice lhs, LLBluetoothDevice rhs) {
            return rhs.rssi - lhs.rssi;
        }
    }
}
