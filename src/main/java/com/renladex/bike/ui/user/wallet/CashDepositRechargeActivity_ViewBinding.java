/*
 * Binds CashDepositRechargeActivity's bottom button, amount label and value, tips, terms line and
 * PayView from a root view, and clears all six fields on unbind. Each lookup throws if the id is
 * missing or the view is not of the expected class. The same instance cannot be unbound twice.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PayView;

public class CashDepositRechargeActivity_ViewBinding<T extends CashDepositRechargeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CashDepositRechargeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The bottom button is bound as a TextView; the activity sets its text, click listener and
    // enabled state.
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvAmountLabel = Utils.findRequiredViewAsType(source, R.id.tvAmountLabel, "field 'tvAmountLabel'", TextView.class);
    target.tvRechargeTips = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tips, "field 'tvRechargeTips'", TextView.class);
    target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tvTerms, "field 'tvTerms'", TextView.class);
    // Bound with its own class so the activity can read the chosen method and register for
    // selection changes.
    target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Refuses a second unbind, since the target was already released by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnBottom = null;
    target.tvAmount = null;
    target.tvAmountLabel = null;
    target.tvRechargeTips = null;
    target.tvTerms = null;
    target.payview = null;

    this.target = null;
  }
}
