/*
 * Writes a Photo's local path and uploaded url as two string entries in a Bundle and reads them
 * back under the same keys. No bundlers are registered, so BUNDLERS stays empty.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ReportFailureFloatingLayer$UiModel$Photo$$Icepick<T extends ReportFailureFloatingLayer.UiModel.Photo> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.weight.ReportFailureFloatingLayer$UiModel$Photo$$Icepick.",
      BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // With a null Bundle the method returns before touching path or url, so the Photo keeps its
    // current values.
    if (state == null) return;
    target.path = H.getString(state, "path");
    target.url = H.getString(state, "url");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "path", target.path);
    H.putString(state, "url", target.url);
  }
}
