/*
 * Binds CashDepositRefundResultActivity's fields and wires its two click handlers. It keeps
 * references to the clicked views so unbind can detach their listeners. Each listener calls the
 * matching target method, onClickConfirm or onClickAccountDetails. After unbind all fields and
 * stored views are null, and any further unbind throws.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class CashDepositRefundResultActivity_ViewBinding<T extends CashDepositRefundResultActivity>
    implements Unbinder {
  protected T target;

  private View viewAccountDetailsView;

  private View btnBottomView;

  @UiThread
  public CashDepositRefundResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    View view;
    // btn_bottom is looked up once and serves both as the tvBottom field and as the onClickConfirm
    // source; castView then checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'tvBottom' and method 'onClickConfirm'");
    target.tvBottom = Utils.castView(view, R.id.btn_bottom, "field 'tvBottom'", TextView.class);
    btnBottomView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not call onClickConfirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickConfirm(clicked);
      }
    });
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'", TextView.class);
    target.tvMoneyFlag = Utils.findRequiredViewAsType(source, R.id.tv_money_flag, "field 'tvMoneyFlag'", TextView.class);
    target.tvTipSuccess = Utils.findRequiredViewAsType(source, R.id.tvTipSuccess, "field 'tvTipSuccess'", TextView.class);
    target.tvTipExplain = Utils.findRequiredViewAsType(source, R.id.tvTipExplain, "field 'tvTipExplain'", TextView.class);
    // view_account_details is bound only for its click method and has no field on the target, so
    // it is stored here for unbind.
    view = Utils.findRequiredView(source, R.id.view_account_details, "method 'onClickAccountDetails'");
    viewAccountDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAccountDetails(clicked);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAmount = null;
    target.tvBottom = null;
    target.tvExtraInfo = null;
    target.tvMoneyFlag = null;
    target.tvTipSuccess = null;
    target.tvTipExplain = null;

    // Clearing the listeners stops the views from keeping the target activity reachable after
    // unbind.
    btnBottomView.setOnClickListener(null);
    btnBottomView = null;

    viewAccountDetailsView.setOnClickListener(null);
    viewAccountDetailsView = null;

    this.target = null;
  }
}
