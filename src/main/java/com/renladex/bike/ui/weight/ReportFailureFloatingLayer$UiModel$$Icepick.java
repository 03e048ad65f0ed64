/*
 * Copies the three fields of a ReportFailureFloatingLayer.UiModel into and out of a Bundle under
 * fixed keys. categoryId is stored as a plain string, while the two lists go through the
 * SerializableBundler entries registered in the static block. restore reads back the same keys
 * that save writes.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;

import com.renladex.bike.bundle.SerializableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFailureFloatingLayer$UiModel$$Icepick<T extends ReportFailureFloatingLayer.UiModel> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.weight.ReportFailureFloatingLayer$UiModel$$Icepick.",
      BUNDLERS);
  static {
    BUNDLERS.put("categoryItems", new SerializableBundler());
    BUNDLERS.put("photos", new SerializableBundler());
  }
  @Override public void restore(T target, Bundle state) {
    // With a null Bundle the method returns early, so every field keeps the value it already had.
    if (state == null) return;
    target.categoryId = H.getString(state, "categoryId");
    // The bundler hands back raw List values, which are assigned to the typed list fields without
    // any element check.
    target.categoryItems = (List) H.getWithBundler(state, "categoryItems");
    target.photos = (List) H.getWithBundler(state, "photos");
    super.restore(target, state);
  }

    @Override public void save(T target, Bundle state) {
    super.save(target, state);
      // Each key written here must match the string read in restore, or that field comes back
      // unset.
      H.putString(state, "categoryId", target.categoryId);
      H.putWithBundler(state, "categoryItems", target.categoryItems);
      H.putWithBundler(state, "photos", target.photos);
  }
}
