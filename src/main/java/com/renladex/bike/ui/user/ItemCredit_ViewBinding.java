/*
 * Binds the action, time and credit amount text views of an ItemCredit by resource id, failing at
 * once if any is missing, and clears them again on unbind.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class ItemCredit_ViewBinding<T extends ItemCredit> implements Unbinder {
  protected T target;

  @UiThread
  public ItemCredit_ViewBinding(T target, View source) {
    this.target = target;

    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tvAction'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvCreditNum = Utils.findRequiredViewAsType(source, R.id.tv_credit_num, "field 'tvCreditNum'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAction = null;
    target.tvTime = null;
    target.tvCreditNum = null;

    this.target = null;
  }
}
