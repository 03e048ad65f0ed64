/*
 * Connects MyWalletActivity's eight @BindView fields to views found by id in the source hierarchy.
 * A missing id or a wrong view type makes the lookup throw with a message naming the field. No
 * listeners are attached here; MyWalletActivity sets its own in reset and refreshUserInfoDisplay.
 * unbind nulls the same eight fields and clears target, so a second call throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyWalletActivity_ViewBinding<T extends MyWalletActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyWalletActivity_ViewBinding(T target, View source) {
    this.target = target;

    // All eight lookups are required, so the layout must contain every id listed here.
    target.tvLiandouAmount = Utils.findRequiredViewAsType(source, R.id.liandou_amount, "field 'tvLiandouAmount'", TextView.class);
    target.tvCashDeposit = Utils.findRequiredViewAsType(source, R.id.cash_deposit, "field 'tvCashDeposit'", TextView.class);
    target.btnLiandouRecharge = Utils.findRequiredViewAsType(source, R.id.btn_liandou_recharge, "field 'btnLiandouRecharge'", TextView.class);
    target.btnCashDeposit = Utils.findRequiredViewAsType(source, R.id.btn_cash_deposit, "field 'btnCashDeposit'", TextView.class);
    target.ivCashDeposit = Utils.findRequiredViewAsType(source, R.id.cash_deposit_right_icon, "field 'ivCashDeposit'", ImageView.class);
    target.ivCashForegift = Utils.findRequiredViewAsType(source, R.id.cash_foregift_right_icon, "field 'ivCashForegift'", ImageView.class);
    target.btnCashForegift = Utils.findRequiredViewAsType(source, R.id.btn_cash_foregift, "field 'btnCashForegift'", TextView.class);
    target.negative_amount_tip = Utils.findRequiredViewAsType(source, R.id.negative_amount_tip, "field 'negative_amount_tip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a repeated call ends up here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLiandouAmount = null;
    target.tvCashDeposit = null;
    target.btnLiandouRecharge = null;
    target.btnCashDeposit = null;
    target.ivCashDeposit = null;
    target.ivCashForegift = null;
    target.btnCashForegift = null;
    target.negative_amount_tip = null;

    this.target = null;
  }
}
