/*
 * Icepick bundler that stores any Serializable value under its key with putSerializable and
 * returns it as read, with no cast needed.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import icepick.Bundler;

import java.io.Serializable;

public class SerializableBundler implements Bundler<Serializable> {
    @Override
    public void put(String key, Serializable value, Bundle bundle) {
        bundle.putSerializable(key, value);
    }

    @Override
    public Serializable get(String key, Bundle bundle) {
        return bundle.getSerializable(key);
    }
}
