/*
 * Saves and restores the mUiModel field of a ReportFailureFloatingLayer through the view's
 * instance-state Parcelable, wrapping the parent view's state in a Bundle. save stores the parent
 * state first and then the model, and restore reads the model and hands the unwrapped parent state
 * back up the chain.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;
import android.os.Parcelable;

import com.renladex.bike.bundle.SerializableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ReportFailureFloatingLayer$$Icepick<T extends ReportFailureFloatingLayer> extends Injector.View<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.weight.ReportFailureFloatingLayer$$Icepick.",
      BUNDLERS);
  static {
    // mUiModel goes through SerializableBundler, so the whole UiModel graph, lists included, is
    // written as one Serializable value under this key.
    BUNDLERS.put("mUiModel", new SerializableBundler());
  }
  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.mUiModel = (com.renladex.bike.ui.weight.ReportFailureFloatingLayer.UiModel) H.getWithBundler(bundle, "mUiModel");
    // restore passes the parent's own state to super, so the superclass gets back what it saved
    // rather than the wrapping Bundle.
    return super.restore(target, H.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = H.putParent(super.save(target, state));
    H.putWithBundler(bundle, "mUiModel", target.mUiModel);
    return bundle;
  }
}
