/*
 * ButterKnife view binder for BikeConfirmActivity. The constructor looks up each bound id in the
 * source view and assigns the view to the matching field of the target. unbind sets all nine of
 * those fields back to null. findRequiredViewAsType throws when an id is missing or the view has
 * another type, so the layout must contain every one of the nine views.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BikeConfirmActivity_ViewBinding<T extends BikeConfirmActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BikeConfirmActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field names are used only in the error message when a lookup fails.
    target.tvDailyRentIntro = Utils.findRequiredViewAsType(source, R.id.tv_rent_explain, "field 'tvDailyRentIntro'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.laindou_balance, "field 'tvBalance'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.hasReadRules = Utils.findRequiredViewAsType(source, R.id.cb_has_read_rule, "field 'hasReadRules'", CheckBox.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
    target.tvWalletBalance = Utils.findRequiredViewAsType(source, R.id.tv_wallet_balance, "field 'tvWalletBalance'", TextView.class);
    target.tvPackageTimeType = Utils.findRequiredViewAsType(source, R.id.tv_package_time_type, "field 'tvPackageTimeType'", TextView.class);
    target.tvUnlockTime = Utils.findRequiredViewAsType(source, R.id.tv_unloked_time, "field 'tvUnlockTime'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A cleared target means the bindings were already released, so a second unbind throws instead
    // of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDailyRentIntro = null;
    target.tvBalance = null;
    target.tvPrice = null;
    target.hasReadRules = null;
    target.btn_confirm = null;
    target.tvBikeCode = null;
    target.tvWalletBalance = null;
    target.tvPackageTimeType = null;
    target.tvUnlockTime = null;

    // Dropping the target reference lets the activity be collected even if this binder object
    // lives on.
    this.target = null;
  }
}
