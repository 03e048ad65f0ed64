/*
 * Assigns BatteryChargingForMobileActivity's two tip TextView fields by id from the inflated view,
 * failing if either view is missing, and clears them again in unbind.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BatteryChargingForMobileActivity_ViewBinding<T extends BatteryChargingForMobileActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BatteryChargingForMobileActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTip4 = Utils.findRequiredViewAsType(source, R.id.tv_tip4, "field 'tvTip4'", TextView.class);
    target.tvTip5 = Utils.findRequiredViewAsType(source, R.id.tv_tip5, "field 'tvTip5'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTip4 = null;
    target.tvTip5 = null;

    this.target = null;
  }
}
