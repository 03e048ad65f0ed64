/*
 * Fills the four TextView fields of an AboutActivity with views found by id under a source view,
 * throwing with the field's name if any is missing or of the wrong type. unbind nulls those fields
 * and can run only once.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AboutActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvNameIcon = Utils.findRequiredViewAsType(source, R.id.name_and_icon, "field 'tvNameIcon'", TextView.class);
    target.tvAppDesc = Utils.findRequiredViewAsType(source, R.id.paragraph_1, "field 'tvAppDesc'", TextView.class);
    target.tvCustomerService = Utils.findRequiredViewAsType(source, R.id.paragraph_4, "field 'tvCustomerService'", TextView.class);
    target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNameIcon = null;
    target.tvAppDesc = null;
    target.tvCustomerService = null;
    target.copyright = null;

    this.target = null;
  }
}
