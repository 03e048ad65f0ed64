/*
 * Saves and restores a Subcategory's item and isChecked flag in a Bundle. The
 * FeedbackCategorie.Item value goes through SerializableBundler, and the flag is stored as a plain
 * boolean entry.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;

import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.model.response.FeedbackCategorie;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ReportFailureFloatingLayer$UiModel$Subcategory$$Icepick<T extends ReportFailureFloatingLayer.UiModel.Subcategory> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.weight.ReportFailureFloatingLayer$UiModel$Subcategory$$Icepick.",
            BUNDLERS);

    static {
        // H looks up the bundler by this key, so it must match the "item" key used in save and
        // restore.
        BUNDLERS.put("item", new SerializableBundler());
    }

    @Override
    public void restore(T target, Bundle state) {
        if (state == null) return;
        target.item = (FeedbackCategorie.Item)
                H.getWithBundler(state, "item");
        // Restoring the flag keeps the user's ticked boxes, because setData later redraws each
        // check mark from isChecked.
        target.isChecked = H.getBoolean(state, "isChecked");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        H.putWithBundler(state, "item", target.item);
        H.putBoolean(state, "isChecked", target.isChecked);
    }
}
