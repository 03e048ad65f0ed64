/*
 * Saves and restores the authType field of an AuthenticationActivity through a state Bundle. Both
 * directions use the same "authType" key with the SerializableBundler registered for it, so the
 * enum value written by save is the one read by restore.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;

import com.renladex.bike.bundle.SerializableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationActivity$$Icepick<T extends AuthenticationActivity>
    extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper helper = new Injector.Helper("com.renladex.bike.ui.user.AuthenticationActivity$$Icepick.", BUNDLERS);
  static {
    // The bundler is registered under the same key used by save and restore; with no matching
    // entry the helper could not write or read the enum.
    BUNDLERS.put("authType", new SerializableBundler());
  }

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so authType keeps whatever value it already
    // has.
    if (state == null) return;
    target.authType = (AuthenticationActivity.AuthType) helper.getWithBundler(state, "authType");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    helper.putWithBundler(state, "authType", target.authType);
  }
}
