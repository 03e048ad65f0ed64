/*
 * Icepick bundler that saves a string-to-string HashMap into an Android Bundle as one Serializable
 * entry and casts it back to a HashMap on restore.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import icepick.Bundler;

import java.util.HashMap;

public class MapBundler implements Bundler<HashMap<String, String>> {
    @Override
    public void put(String key, HashMap<String, String> value, Bundle bundle) {
        bundle.putSerializable(key, value);
    }

    @Override
    public HashMap<String, String> get(String key, Bundle bundle) {
        return (HashMap<String, String>) bundle.getSerializable(key);
    }
}
