/*
 * Connects ReportFailureFloatingLayer's four bound fields to views found by id in the given source
 * view, and sets them back to null on unbind. The constructor fails if any id is missing or has
 * the wrong type, and each binding object can be unbound only once.
 */
package com.renladex.bike.ui.weight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class ReportFailureFloatingLayer_ViewBinding<T extends ReportFailureFloatingLayer> implements Unbinder {
  protected T target;

  @UiThread
  public ReportFailureFloatingLayer_ViewBinding(T target, View source) {
    this.target = target;

    target.gridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'gridLayout'", GridLayout.class);
    target.canBillingIntro = Utils.findRequiredViewAsType(source, R.id.can_billing_intro, "field 'canBillingIntro'", TextView.class);
    target.pickPictureLayout = Utils.findRequiredViewAsType(source, R.id.layout_pick_pic, "field 'pickPictureLayout'", PickPictureLayout.class);
    target.triangle = Utils.findRequiredView(source, R.id.triangle, "field 'triangle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridLayout = null;
    target.canBillingIntro = null;
    target.pickPictureLayout = null;
    target.triangle = null;

    // Dropping the target reference means this binding can no longer reach the view.
    this.target = null;
  }
}
