/*
 * Connects a PackageBikeOrderView to the views of its inflated layout and releases them again. The
 * constructor finds each required view by its id, checks its type and stores it in the card's
 * package-private fields, so the layout must contain every one of these ids. unbind clears the
 * same fields and then the target reference, so it can run only once.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class PackageBikeOrderView_ViewBinding<T extends PackageBikeOrderView> implements Unbinder {
  protected T target;

  @UiThread
  public PackageBikeOrderView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field.
    target.orderNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'orderNo'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_finish_time, "field 'tvEndTime'", TextView.class);
    target.realPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_realprice, "field 'realPrice'", TextView.class);
    target.tvPackageTimeType = Utils.findRequiredViewAsType(source, R.id.tv_package_time_type, "field 'tvPackageTimeType'", TextView.class);
    target.tvActualprice = Utils.findRequiredViewAsType(source, R.id.tv_orderdetail_actualprice, "field 'tvActualprice'", TextView.class);
    target.tvBikeFinishTitle = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvBikeFinishTitle'", TextView.class);
    target.tvTicketDeduction = Utils.findRequiredViewAsType(source, R.id.tv_ticket_deduction, "field 'tvTicketDeduction'", TextView.class);
    target.tvPrivilege = Utils.findRequiredViewAsType(source, R.id.tv_privilege, "field 'tvPrivilege'", TextView.class);
    target.tickDeductionParent = Utils.findRequiredView(source, R.id.rl_ticket_deduction, "field 'tickDeductionParent'");
    target.privilegeParent = Utils.findRequiredView(source, R.id.rl_privilege, "field 'privilegeParent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Stops a second unbind from nulling the fields of a target that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.orderNo = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.realPrice = null;
    target.tvPackageTimeType = null;
    target.tvActualprice = null;
    target.tvBikeFinishTitle = null;
    target.tvTicketDeduction = null;
    target.tvPrivilege = null;
    target.tickDeductionParent = null;
    target.privilegeParent = null;

    // The target is cleared last, so any later unbind call fails at the guard above.
    this.target = null;
  }
}
