/*
 * Binds the step view field of an AuthenticationActivity by resource id and clears it again on
 * unbind, after which the binding holds no target.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.AuthenticationStepView;

public class AuthenticationActivity_ViewBinding<T extends AuthenticationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AuthenticationActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.stepView = Utils.findRequiredViewAsType(source, R.id.stepview, "field 'stepView'", AuthenticationStepView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stepView = null;

    this.target = null;
  }
}
