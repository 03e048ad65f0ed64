/*
 * Copies the activity's @State fields into an Android Bundle on save and back out on restore,
 * through Icepick's Injector.Helper. The helper prefixes every key with the class-qualified string
 * given to H. It uses the bundlers registered in BUNDLERS for the map and the list, which a Bundle
 * cannot hold directly. Both methods handle the same five keys, so a field added to one must be
 * added to the other.
 */
package com.renladex.bike.ui.report;

import android.os.Bundle;

import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.StringArrayBundler;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class ReportFailureActivity$$Icepick<T extends ReportFailureActivity> extends Injector.Object<T> {
  /**
   * Maps a field key to the custom bundler that getWithBundler/putWithBundler use for that key;
   * the keys here must match those used in restore and save.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  static {
    BUNDLERS.put("urlPathMap", new MapBundler());
    BUNDLERS.put("imageUrl", new StringArrayBundler());
  }

  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.report.ReportFailureActivity$$Icepick.", BUNDLERS);

  /**
   * A null bundle (first launch) leaves every field at its initializer; otherwise this class's
   * fields are restored before the superclass state.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.expandedPosition = H.getInt(state, "expandedPosition");
    target.mBikeCode = H.getString(state, "mBikeCode");
    target.urlPathMap = (Map<String, String>) H.getWithBundler(state, "urlPathMap");
    target.imagePath = (File) H.getSerializable(state, "imagePath");
    target.imageUrl = (List<String>) H.getWithBundler(state, "imageUrl");
    super.restore(target, state);
  }

  /**
   * Writes superclass state first, then each field under the same key that restore reads.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "expandedPosition", target.expandedPosition);
    H.putString(state, "mBikeCode", target.mBikeCode);
    H.putWithBundler(state, "urlPathMap", target.urlPathMap);
    H.putSerializable(state, "imagePath", target.imagePath);
    H.putWithBundler(state, "imageUrl", target.imageUrl);
  }
}
