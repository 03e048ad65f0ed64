/*
 * Copies the mImage file of a PassportAuthActivity into a Bundle on save and reads it back on
 * restore through Icepick's helper, whose class-name key prefix keeps the entry apart from those
 * of other classes.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PassportAuthActivity$$Icepick<T extends PassportAuthActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.user.PassportAuthActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so the field keeps its value and the superclass
    // restore is skipped too.
    if (state == null) return;
    target.mImage = (File) H.getSerializable(state, "mImage");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mImage", target.mImage);
  }
}
