/*
 * Icepick bundler that keeps an ArrayList of strings in a Bundle through the Bundle's own
 * string-array-list entry instead of Java serialization.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import icepick.Bundler;

import java.util.ArrayList;

public class StringArrayBundler implements Bundler<ArrayList<String>> {
    @Override
    public void put(String key, ArrayList<String> value, Bundle bundle) {
        bundle.putStringArrayList(key, value);
    }

    @Override
    public ArrayList<String> get(String key, Bundle bundle) {
        return bundle.getStringArrayList(key);
    }
}
