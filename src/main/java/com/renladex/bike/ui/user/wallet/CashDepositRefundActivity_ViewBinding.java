/*
 * Connects CashDepositRefundActivity's seven @BindView fields to views in a source view and clears
 * them again. The constructor looks up each id and casts it to TextView or LinearListView. The
 * result is stored directly on the target. unbind nulls every field and its own target reference.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.linearlistview.LinearListView;

public class CashDepositRefundActivity_ViewBinding<T extends CashDepositRefundActivity>
    implements Unbinder {
  protected T target;

  @UiThread
  public CashDepositRefundActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has a different type, so the
    // layout must contain all seven ids.
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvAmountLabel = Utils.findRequiredViewAsType(source, R.id.tvAmountLabel, "field 'tvAmountLabel'", TextView.class);
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    target.linearListView = Utils.findRequiredViewAsType(source, R.id.linear_list_view, "field 'linearListView'", LinearListView.class);
    target.tvSelectReasonLabel = Utils.findRequiredViewAsType(source, R.id.selectReasonLabel, "field 'tvSelectReasonLabel'", TextView.class);
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAmount = null;
    target.tvAmountLabel = null;
    target.tvExtraInfo = null;
    target.tvTips = null;
    target.linearListView = null;
    target.tvSelectReasonLabel = null;
    target.btnBottom = null;

    this.target = null;
  }
}
