/*
 * Connects a SingleBikeOrderView to the views of its inflated layout and releases them again. The
 * constructor resolves fifteen ids in the source view, checks the type of each TextView, and
 * writes them into the card's package-private fields. unbind nulls the same fields and then drops
 * the target. The layout must contain every id, and unbind may run only once per instance.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SingleBikeOrderView_ViewBinding<T extends SingleBikeOrderView> implements Unbinder {
  protected T target;

  @UiThread
  public SingleBikeOrderView_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id, or a view of the wrong type, throws during construction, and the message
    // carries the quoted field name.
    target.orderNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'orderNo'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvPriceUitLabel = Utils.findRequiredViewAsType(source, R.id.tvPriceUitLabel, "field 'tvPriceUitLabel'", TextView.class);
    target.tvUnitPrice = Utils.findRequiredViewAsType(source, R.id.tv_unit_price, "field 'tvUnitPrice'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvBikeSection = Utils.findRequiredViewAsType(source, R.id.tv_bike_section, "field 'tvBikeSection'", TextView.class);
    target.tvBikeTimeLabel = Utils.findRequiredViewAsType(source, R.id.tvBikeTimeLabel, "field 'tvBikeTimeLabel'", TextView.class);
    target.tvRealPriceLabel = Utils.findRequiredViewAsType(source, R.id.tvRealPriceLabel, "field 'tvRealPriceLabel'", TextView.class);
    target.realPrice = Utils.findRequiredViewAsType(source, R.id.tv_real_price, "field 'realPrice'", TextView.class);
    target.tvActualAmountLabel = Utils.findRequiredViewAsType(source, R.id.tvActualAmountLabel, "field 'tvActualAmountLabel'", TextView.class);
    target.actualPrice = Utils.findRequiredViewAsType(source, R.id.tv_actualAmount, "field 'actualPrice'", TextView.class);
    target.tvTicketDeduction = Utils.findRequiredViewAsType(source, R.id.tv_ticket_deduction, "field 'tvTicketDeduction'", TextView.class);
    target.tvPrivilege = Utils.findRequiredViewAsType(source, R.id.tv_privilege, "field 'tvPrivilege'", TextView.class);
    // The two row containers are kept as plain Views, so only their presence is checked.
    target.tickDeductionParent = Utils.findRequiredView(source, R.id.rl_ticket_deduction, "field 'tickDeductionParent'");
    target.privilegeParent = Utils.findRequiredView(source, R.id.rl_privilege, "field 'privilegeParent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // The fields are nulled so the card no longer holds its child views after unbinding.
    target.orderNo = null;
    target.tvAmount = null;
    target.tvPriceUitLabel = null;
    target.tvUnitPrice = null;
    target.tvBikeTime = null;
    target.tvBikeSection = null;
    target.tvBikeTimeLabel = null;
    target.tvRealPriceLabel = null;
    target.realPrice = null;
    target.tvActualAmountLabel = null;
    target.actualPrice = null;
    target.tvTicketDeduction = null;
    target.tvPrivilege = null;
    target.tickDeductionParent = null;
    target.privilegeParent = null;

    this.target = null;
  }
}
