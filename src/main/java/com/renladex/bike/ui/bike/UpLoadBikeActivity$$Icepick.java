/*
 * Copies the activity's imagePath, photoPath and orderId fields into a Bundle on save and reads
 * them back on restore, each under its field name through the shared helper H. A null Bundle, as
 * on a first launch, leaves the fields untouched.
 */
package com.renladex.bike.ui.bike;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpLoadBikeActivity$$Icepick<T extends UpLoadBikeActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.bike.UpLoadBikeActivity$$Icepick.", BUNDLERS);
  
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.imagePath = (File) H.getSerializable(state, "imagePath");
    target.photoPath = (File) H.getSerializable(state, "photoPath");
    target.orderId = H.getString(state, "orderId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "imagePath", target.imagePath);
    H.putSerializable(state, "photoPath", target.photoPath);
    H.putString(state, "orderId", target.orderId);
  }
}
