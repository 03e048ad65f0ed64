/*
 * Saves a FeedbackCategorie's count and items into an Android Bundle and restores them through the
 * Icepick injector. The items list goes through SerializableListBundler, which the static block
 * registers under the items key. The count uses the helper's plain int methods.
 */
package com.renladex.bike.model.response;

import android.os.Bundle;

import com.renladex.bike.bundle.SerializableListBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FeedbackCategorie$$Icepick<T extends FeedbackCategorie> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.model.response.FeedbackCategorie$$Icepick.", BUNDLERS);

  static {
    BUNDLERS.put("items", new SerializableListBundler());
  }

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so the target keeps its current values.
    if (state == null) {
      return;
    }
    target.count = H.getInt(state, "count");
    target.items = H.getWithBundler(state, "items");
    // The superclass step runs after restoring here and before saving below, which keeps the two
    // methods mirrored.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "count", target.count);
    H.putWithBundler(state, "items", target.items);
  }
}
