/*
 * Copies the TipOffActivity fields that are kept across recreation into a Bundle and back, using
 * Icepick's helper. save writes the superclass state first and then six fields. restore does
 * nothing for a null bundle; otherwise it reads the same six keys and then lets the superclass
 * restore. The list and map fields go through custom bundlers, registered in a static map keyed by
 * field name.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;

import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableListBundler;
import com.renladex.bike.bundle.StringArrayBundler;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TipOffActivity$$Icepick<T extends TipOffActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  /**
   * The helper is built with a key prefix and the bundler map.
   */
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.user.TipOffActivity$$Icepick.", BUNDLERS);

  static {
    // These keys are the same field names later passed to getWithBundler and putWithBundler.
    BUNDLERS.put("imageUrl", new StringArrayBundler());
    BUNDLERS.put("urlPathMap", new MapBundler());
    BUNDLERS.put("clazzs", new SerializableListBundler());
  }

  @Override public void restore(T target, Bundle state) {
    // On a fresh launch the bundle is null, so imageUrl and urlPathMap keep the empty collections
    // they were declared with.
    if (state == null) return;
    target.imagePath = (File) H.getSerializable(state, "imagePath");
    target.imageUrl = H.getWithBundler(state, "imageUrl");
    target.bikeCode = H.getString(state, "bikeCode");
    target.urlPathMap = H.getWithBundler(state, "urlPathMap");
    target.clazzs = H.getWithBundler(state, "clazzs");
    target.selectedClazzId = H.getString(state, "selectedClazzId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "imagePath", target.imagePath);
    H.putWithBundler(state, "imageUrl", target.imageUrl);
    H.putString(state, "bikeCode", target.bikeCode);
    H.putWithBundler(state, "urlPathMap", target.urlPathMap);
    H.putWithBundler(state, "clazzs", target.clazzs);
    H.putString(state, "selectedClazzId", target.selectedClazzId);
  }
}
