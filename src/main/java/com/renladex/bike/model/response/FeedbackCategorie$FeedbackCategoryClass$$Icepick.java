/*
 * Stores the five string fields and the item list of a FeedbackCategoryClass in a Bundle and reads
 * them back under the same keys. The list needs SerializableListBundler, which the static block
 * registers for the items key when the class loads, so it is in place before any save or restore.
 */
package com.renladex.bike.model.response;

import android.os.Bundle;

import com.renladex.bike.bundle.SerializableListBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FeedbackCategorie$FeedbackCategoryClass$$Icepick<T extends FeedbackCategorie.FeedbackCategoryClass> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.model.response.FeedbackCategorie$FeedbackCategoryClass$$Icepick.", BUNDLERS);

  static {
    BUNDLERS.put("items", new SerializableListBundler());
  }

  @Override public void restore(T target, Bundle state) {
    // When there is no saved Bundle, restore returns without touching any field.
    if (state == null) {
      return;
    }
    target.id = H.getString(state, "id");
    target.code = H.getString(state, "code");
    target.name = H.getString(state, "name");
    target.pictureUrl = H.getString(state, "pictureUrl");
    target.kind = H.getString(state, "kind");
    // The list is read back through the bundler registered for items in the static block.
    target.items = H.getWithBundler(state, "items");
    super.restore(target, state);
  }

  /**
   * Every key written here must match one that restore reads. Renaming only one side drops that
   * value on restore.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "id", target.id);
    H.putString(state, "code", target.code);
    H.putString(state, "name", target.name);
    H.putString(state, "pictureUrl", target.pictureUrl);
    H.putString(state, "kind", target.kind);
    H.putWithBundler(state, "items", target.items);
  }
}
