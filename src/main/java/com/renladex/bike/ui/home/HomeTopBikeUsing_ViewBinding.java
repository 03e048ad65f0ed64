/*
 * Connects the fields of HomeTopBikeUsing to their child views by id, and clears them again on
 * unbind. The constructor looks up each of the eight views in source and casts it to the field's
 * type. unbind sets every field and the stored target to null.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;
import com.bratarel.loginlib.ui.widget.LabelEditTextView;

/**
 * target is held from construction until unbind.
 */
public class HomeTopBikeUsing_ViewBinding<T extends HomeTopBikeUsing> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopBikeUsing_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names its field in the description text, which the binding library puts in the
    // error when the id is missing or the view has another type.
    target.homeTopSingleUsingBike = Utils.findRequiredViewAsType(source, R.id.singleusing, "field 'homeTopSingleUsingBike'", HomeTopSingleUsing.class);
    target.homeTopDailyUsing = Utils.findRequiredViewAsType(source, R.id.dailyusing, "field 'homeTopDailyUsing'", HomeTopDailyUsing.class);
    target.tvAppeal = Utils.findRequiredViewAsType(source, R.id.tv_appeal, "field 'tvAppeal'", TextView.class);
    target.lable1 = Utils.findRequiredViewAsType(source, R.id.lable1, "field 'lable1'", LabelEditTextView.class);
    target.lable2 = Utils.findRequiredViewAsType(source, R.id.lable2, "field 'lable2'", LabelEditTextView.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryview, "field 'batteryView'", BatteryView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'viewSwitcher'", FrameLayout.class);
    target.tvBikeStatus = Utils.findRequiredViewAsType(source, R.id.tv_bike_status, "field 'tvBikeStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a repeated call fails here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.homeTopSingleUsingBike = null;
    target.homeTopDailyUsing = null;
    target.tvAppeal = null;
    target.lable1 = null;
    target.lable2 = null;
    target.batteryView = null;
    target.viewSwitcher = null;
    target.tvBikeStatus = null;

    // Clearing target last marks the binding as used up for the check above.
    this.target = null;
  }
}
