/*
 * Fills HomeTopSubscribeView's five annotated fields with views found by id in the inflated
 * layout, and clears them again on unbind. ButterKnife.bind in that view's initView looks up this
 * class and runs its constructor.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.ui.weight.HomeTopTimeView;

public class HomeTopSubscribeView_ViewBinding<T extends HomeTopSubscribeView> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopSubscribeView_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or of another type, and the quoted field
    // name is used in that error.
    target.timeView = Utils.findRequiredViewAsType(source, R.id.timeView, "field 'timeView'", HomeTopTimeView.class);
    target.cbSubscribe = Utils.findRequiredViewAsType(source, R.id.btn_subscribe, "field 'cbSubscribe'", TextView.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryview, "field 'batteryView'", BatteryView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.vs_battery, "field 'viewSwitcher'", ViewFlipper.class);
    target.tvKeepTime = Utils.findRequiredViewAsType(source, R.id.tv_keep_time, "field 'tvKeepTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeView = null;
    target.cbSubscribe = null;
    target.batteryView = null;
    target.viewSwitcher = null;
    target.tvKeepTime = null;

    this.target = null;
  }
}
