/*
 * Records string values in the app's ACache so they can later be tested for membership: put stores
 * the marker "1" under the value as key, and isExit reports true only when a non-empty entry is
 * found for it.
 */
package com.renladex.bike.cache;

import android.content.Context;
import android.text.TextUtils;

public class BluetoothBlackList {

    private ACache aCache;

    public static BluetoothBlackList get(Context context){
        final ACache cache = ACache.get(context);
        return new BluetoothBlackList(cache);
    }


    private BluetoothBlackList(ACache aCache){
        this.aCache = aCache;
    }


    public void put(String value){
        aCache.put(value, "1", 0);
    }

    public boolean isExit(String value){
        final String asString = aCache.getAsString(value);
        return !TextUtils.isEmpty(asString);
    }

}
