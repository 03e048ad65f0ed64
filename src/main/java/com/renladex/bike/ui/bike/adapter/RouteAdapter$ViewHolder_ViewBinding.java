/*
 * Looks up the six views of one trip row by id and stores them in the ViewHolder's fields, and
 * unbind sets them back to null. Each lookup fails if the id is missing from the row layout or the
 * view has a different type. No listeners are attached, so unbind only clears fields.
 */
package com.renladex.bike.ui.bike.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class RouteAdapter$ViewHolder_ViewBinding<T extends RouteAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public RouteAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.bikeWay = Utils.findRequiredViewAsType(source, R.id.tv_bikeway, "field 'bikeWay'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'time'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.tv_bike_distance, "field 'distance'", TextView.class);
    target.ivBikeWay = Utils.findRequiredViewAsType(source, R.id.iv_bike_way, "field 'ivBikeWay'", ImageView.class);
    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bike_no, "field 'tvBikeNo'", TextView.class);
    target.tvViewMore = Utils.findRequiredViewAsType(source, R.id.tv_view_more, "field 'tvViewMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bikeWay = null;
    target.time = null;
    target.distance = null;
    target.ivBikeWay = null;
    target.tvBikeNo = null;
    target.tvViewMore = null;

    this.target = null;
  }
}
