/*
 * Binds the tv_address text view of a layout to a HomeTopTipsPopWindow field and clears that field
 * again on unbind.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopTipsPopWindow_ViewBinding<T extends HomeTopTipsPopWindow> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopTipsPopWindow_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at once if the id is missing from the layout or is not a TextView.
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since the first call drops the target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAddress = null;

    this.target = null;
  }
}
