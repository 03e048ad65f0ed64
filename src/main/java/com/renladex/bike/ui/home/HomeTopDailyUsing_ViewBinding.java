/*
 * Assigns the three views of a HomeTopDailyUsing from the inflated hierarchy and clears them again
 * on unbind. Each lookup goes through findRequiredViewAsType, which throws if the id is missing or
 * the view has the wrong type. The quoted field name only serves that error message. A second
 * unbind() throws IllegalStateException because target is already null.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.HomeTopTimeView;

public class HomeTopDailyUsing_ViewBinding<T extends HomeTopDailyUsing> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopDailyUsing_ViewBinding(T target, View source) {
    this.target = target;

    target.timeView = Utils.findRequiredViewAsType(source, R.id.timeview, "field 'timeView'", HomeTopTimeView.class);
    target.btnFinishBike = Utils.findRequiredViewAsType(source, R.id.btn_bike_finish, "field 'btnFinishBike'", Button.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeView = null;
    target.btnFinishBike = null;
    target.tvTip = null;

    // Clearing target is what makes a repeated unbind() fail with the check above.
    this.target = null;
  }
}
