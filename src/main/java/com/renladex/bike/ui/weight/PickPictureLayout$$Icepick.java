/*
 * Saves and restores PickPictureLayout's files and max fields to survive instance-state round
 * trips. save wraps the superclass state in a Bundle, then adds both fields under keys built with
 * the helper's class-name prefix. restore reads the fields from that Bundle and passes the
 * unwrapped parent state up, so it expects exactly the Bundle that save produced.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;
import android.os.Parcelable;

import com.renladex.bike.bundle.StringArrayBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickPictureLayout$$Icepick<T extends PickPictureLayout> extends Injector.View<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  static {
    // The file list is written with StringArrayBundler under the key "files"; max uses the plain
    // int helpers.
    BUNDLERS.put("files", new StringArrayBundler());
  }

  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.weight.PickPictureLayout$$Icepick.", BUNDLERS);

  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    // Replaces the target's list with the restored one; the view still has to rebuild its children
    // afterward.
    target.files = (List) H.getWithBundler(bundle, "files");
    target.max = H.getInt(bundle, "max");
    return super.restore(target, H.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = H.putParent(super.save(target, state));
    H.putWithBundler(bundle, "files", target.files);
    H.putInt(bundle, "max", target.max);
    return bundle;
  }
}
