/*
 * Decides whether a scanned lock matches, configured through chained setters that each return the
 * filter. A device passes when its derived lock code equals the pinned code; otherwise it passes
 * only when its signal strength lies strictly inside the set range.
 */
package com.renladex.bike.util;

import android.content.Context;

import com.renladex.bike.model.LLBluetoothDevice;

public class LLBluetoothDeviceFilter {

    private Context context;
    private int maxRssi;
    private int minRssi;
    private String pointLockCode;

    public LLBluetoothDeviceFilter(Context context) {
        this.context = context;
    }

    public LLBluetoothDeviceFilter maxRssi(int rssi) {
        maxRssi = rssi;
        return this;
    }

    public LLBluetoothDeviceFilter minRssi(int rssi) {
        minRssi = rssi;
        return this;
    }

    public LLBluetoothDeviceFilter pointLockCode(String code) {
        this.pointLockCode = code;
        return this;
    }

    public boolean filter(LLBluetoothDevice device) {
        // The device name must be non-null and at least three characters long, because its first
        // three characters are cut off before the code lookup.
        String deviceCode = LLBluetoothDevice.getLockCode(device.device.getName().substring(3));
        if (deviceCode.trim().equals(pointLockCode)) {
            return true;
        }

        // Both bounds left at zero means no range is set, so a device without a code match fails.
        // With min -90 and max -40, a reading of -60 passes but -40 itself fails.
        if (maxRssi != 0 || minRssi != 0) {
            if (device.rssi < maxRssi && device.rssi > minRssi) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
