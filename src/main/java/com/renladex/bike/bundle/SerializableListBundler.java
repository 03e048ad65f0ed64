/*
 * Icepick bundler for lists of Serializable elements; put casts the list object itself to
 * Serializable, so the list implementation passed in must be serializable, and get casts the
 * stored value back to a list.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import icepick.Bundler;

import java.io.Serializable;
import java.util.List;

public class SerializableListBundler implements Bundler<List<? extends Serializable>> {
    @Override
    public void put(String key, List<? extends Serializable> value, Bundle bundle) {
        bundle.putSerializable(key, (Serializable) value);
    }

    @Override
    public List<? extends Serializable> get(String key, Bundle bundle) {
        return (List<? extends Serializable>) bundle.getSerializable(key);
    }
}
