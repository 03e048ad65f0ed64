/*
 * Saves and restores three fields of FeedbackRestrictionActivity in a Bundle, each through its own
 * custom Bundler, using the field's name as the key. save writes the parent state first and then
 * the fields; restore reads the fields first and then the parent state.
 */
package com.renladex.bike.ui;

import android.os.Bundle;

import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.bundle.SerializableListBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FeedbackRestrictionActivity$$Icepick<T extends FeedbackRestrictionActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  /**
   * The helper combines this prefix with each field name to form the key that is actually stored
   * in the Bundle.
   */
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.FeedbackRestrictionActivity$$Icepick.", BUNDLERS);

  static {
    BUNDLERS.put("imagePath", new SerializableBundler());
    BUNDLERS.put("imageUrl", new SerializableListBundler());
    BUNDLERS.put("urlMap", new MapBundler());
  }

  @Override public void restore(T target, Bundle state) {
    // With no saved state, as on a first launch, the fields keep their initial values.
    if (state == null) {
      return;
    }
    target.imagePath = (java.io.File) H.getWithBundler(state, "imagePath");
    target.imageUrl = (java.util.List<java.lang.String>) H.getWithBundler(state, "imageUrl");
    target.urlMap = (java.util.Map<java.lang.String, java.lang.String>) H.getWithBundler(state, "urlMap");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putWithBundler(state, "imagePath", target.imagePath);
    H.putWithBundler(state, "imageUrl", target.imageUrl);
    H.putWithBundler(state, "urlMap", target.urlMap);
  }
}
