/*
 * Fills the four TextView fields of a JourneyAdapter.ViewHolder with views found by id under a
 * source view, and nulls them again on unbind. Each lookup throws, naming the field, if the id is
 * absent or the view is not a TextView.
 */
package com.renladex.bike.ui.user.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class JourneyAdapter$ViewHolder_ViewBinding<T extends JourneyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public JourneyAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvBikeWay = Utils.findRequiredViewAsType(source, R.id.tv_bikeway, "field 'tvBikeWay'", TextView.class);
    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bike_no, "field 'tvBikeNo'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind on the same instance throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBikeWay = null;
    target.tvBikeNo = null;
    target.tvBikeTime = null;
    target.tvDistance = null;

    // A null target is what the check above reads as already cleared.
    this.target = null;
  }
}
