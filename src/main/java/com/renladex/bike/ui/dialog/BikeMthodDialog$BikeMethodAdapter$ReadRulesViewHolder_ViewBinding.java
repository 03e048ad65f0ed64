/*
 * Fills the rules row holder's checkbox and text fields from its item view and empties them on
 * unbind. Each lookup throws if the id is absent or the view is not of the expected class. unbind
 * works once: target is set to null last, so a repeated call reaches the IllegalStateException
 * guard instead of clearing fields twice.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BikeMthodDialog$BikeMethodAdapter$ReadRulesViewHolder_ViewBinding<T extends BikeMthodDialog.BikeMethodAdapter.ReadRulesViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BikeMthodDialog$BikeMethodAdapter$ReadRulesViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.cbRules = Utils.findRequiredViewAsType(source, R.id.cb_has_read_rule, "field 'cbRules'", CheckBox.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cbRules = null;
    target.tvText = null;

    this.target = null;
  }
}
