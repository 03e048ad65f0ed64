/*
 * Binds the views of an order-detail screen into fields of the target activity and wires two click
 * handlers, and unbind later undoes both. The constructor looks up each view by id in the source
 * hierarchy and casts it to the field's type. Utils.findRequiredView throws when an id is missing,
 * so the layout must contain every listed view. The two clickable views are also kept in this
 * object's own fields so that unbind can detach their listeners. unbind may run only once per
 * instance, because a second call throws.
 */
package com.renladex.bike.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> implements Unbinder {
  /**
   * Stays non-null from construction until unbind, and unbind uses null here to detect bindings
   * that are already cleared.
   */
  protected T target;

  /**
   * Holds the trip-detail view so that unbind can remove its click listener.
   */
  private View view2131297357;

  /**
   * Holds the rl_tel view, which gets a listener but no target field, so that unbind can remove
   * that listener.
   */
  private View view2131296989;

  @UiThread
  public OrderDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvBikeType = Utils.findRequiredViewAsType(source, R.id.tv_bike_type, "field 'tvBikeType'", TextView.class);
    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bikeno, "field 'tvBikeNo'", TextView.class);
    target.orderAbnormalFinish = Utils.findRequiredViewAsType(source, R.id.tv_order_abnormal_finish, "field 'orderAbnormalFinish'", TextView.class);
    target.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvOrderPrice'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvBikeTime'", TextView.class);
    target.tvBikeDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvBikeDistance'", TextView.class);
    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tvOrderNo'", TextView.class);
    target.tvOrderStartEnd = Utils.findRequiredViewAsType(source, R.id.tv_order_start_end, "field 'tvOrderStartEnd'", TextView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.tvTel = Utils.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
    target.tvCustomerService = Utils.findRequiredViewAsType(source, R.id.customer_service, "field 'tvCustomerService'", TextView.class);
    // A single lookup serves both the field and the click handler, and the description names both
    // so a missing-view error reports each use.
    view = Utils.findRequiredView(source, R.id.tv_tripdetail, "field 'tvTripDetail' and method 'gotoTripDetail'");
    target.tvTripDetail = Utils.castView(view, R.id.tv_tripdetail, "field 'tvTripDetail'", TextView.class);
    view2131297357 = view;
    // The debouncing listener ignores a click that follows too closely after one it has just
    // handled, so a fast double tap opens the trip detail once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoTripDetail();
      }
    });
    // This view is looked up only to attach callService, and the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.rl_tel, "method 'callService'");
    view2131296989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.callService();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Fails fast if unbind is repeated, rather than dereferencing the already-nulled view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivIcon = null;
    target.tvBikeType = null;
    target.tvBikeNo = null;
    target.orderAbnormalFinish = null;
    target.tvOrderPrice = null;
    target.tvBikeTime = null;
    target.tvBikeDistance = null;
    target.tvOrderNo = null;
    target.tvOrderStartEnd = null;
    target.llContent = null;
    target.tvTel = null;
    target.tvCustomerService = null;
    target.tvTripDetail = null;

    // Detaching the listeners drops the views' references to the anonymous listeners, which
    // capture target.
    view2131297357.setOnClickListener(null);
    view2131297357 = null;
    view2131296989.setOnClickListener(null);
    view2131296989 = null;

    // Clearing target last marks the binding as spent for the guard above.
    this.target = null;
  }
}
