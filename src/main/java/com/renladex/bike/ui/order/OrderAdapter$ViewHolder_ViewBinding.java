/*
 * Binds the nine views of an OrderAdapter.ViewHolder from an inflated item layout. It routes
 * clicks on the view-more label and on the whole order row to the holder's viewMore. The two
 * clickable views are kept in private fields so that unbind can remove their listeners. unbind
 * then nulls every bound field and the target.
 */
package com.renladex.bike.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class OrderAdapter$ViewHolder_ViewBinding<T extends OrderAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * The same view object as target.tvViewMore, held so that unbind can clear its listener.
   */
  private View tvViewMoreView;

  /**
   * Row container with no matching field on the target; only its click is bound.
   */
  private View rlOrderView;

  @UiThread
  public OrderAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tvOrderNo'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvBikeDistance = Utils.findRequiredViewAsType(source, R.id.tv_bike_distance, "field 'tvBikeDistance'", TextView.class);
    target.tvBikeType = Utils.findRequiredViewAsType(source, R.id.tv_bike_type, "field 'tvBikeType'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvOrderStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tvOrderStatus'", TextView.class);
    target.tvBikeFinishTime = Utils.findRequiredViewAsType(source, R.id.tv_finish_time, "field 'tvBikeFinishTime'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_view_more, "field 'tvViewMore' and method 'viewMore'");
    target.tvViewMore = Utils.castView(view, R.id.tv_view_more, "field 'tvViewMore'", TextView.class);
    tvViewMoreView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a rapid double tap does not launch the detail screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewMore();
      }
    });
    // Both views lead to the same viewMore call, so tapping the row or the label behaves the same.
    view = Utils.findRequiredView(source, R.id.rl_order, "method 'viewMore'");
    rlOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewMore();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvOrderNo = null;
    target.tvPrice = null;
    target.tvBikeTime = null;
    target.tvBikeDistance = null;
    target.tvBikeType = null;
    target.ivIcon = null;
    target.tvOrderStatus = null;
    target.tvBikeFinishTime = null;
    target.tvViewMore = null;

    tvViewMoreView.setOnClickListener(null);
    tvViewMoreView = null;
    rlOrderView.setOnClickListener(null);
    rlOrderView = null;

    this.target = null;
  }
}
