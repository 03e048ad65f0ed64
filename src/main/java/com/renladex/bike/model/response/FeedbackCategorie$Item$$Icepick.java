/*
 * Moves a FeedbackCategorie.Item's id, name, code and two boolean flags into a Bundle and back. No
 * bundlers are registered because each field is a String or a boolean, which the helper's typed
 * get and put methods handle.
 */
package com.renladex.bike.model.response;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FeedbackCategorie$Item$$Icepick<T extends FeedbackCategorie.Item> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.model.response.FeedbackCategorie$Item$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state returns early and leaves the target as it was.
    if (state == null) {
      return;
    }
    target.id = H.getString(state, "id");
    target.name = H.getString(state, "name");
    target.code = H.getString(state, "code");
    target.isRidable = H.getBoolean(state, "isRidable");
    target.canBilling = H.getBoolean(state, "canBilling");
    super.restore(target, state);
  }

  /**
   * Runs the superclass save first, then writes each field under the same key restore reads.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "id", target.id);
    H.putString(state, "name", target.name);
    H.putString(state, "code", target.code);
    H.putBoolean(state, "isRidable", target.isRidable);
    H.putBoolean(state, "canBilling", target.canBilling);
  }
}
