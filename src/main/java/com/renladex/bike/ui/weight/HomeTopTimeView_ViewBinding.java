/*
 * ButterKnife binder that fills the six TextView fields of a HomeTopTimeView from its view tree
 * and clears them again. The constructor looks up and casts each view by id. unbind nulls the
 * fields and the stored target, so a second unbind call throws.
 */
package com.renladex.bike.ui.weight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopTimeView_ViewBinding<T extends HomeTopTimeView> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopTimeView_ViewBinding(T target, View view) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and names
    // the field in its message.
    target.tvHour = Utils.findRequiredViewAsType(view, R.id.tv_time_hour, "field 'tvHour'", TextView.class);
    target.tvMin = Utils.findRequiredViewAsType(view, R.id.tv_time_min, "field 'tvMin'", TextView.class);
    target.tvSec = Utils.findRequiredViewAsType(view, R.id.tv_time_sec, "field 'tvSec'", TextView.class);
    target.time1 = Utils.findRequiredViewAsType(view, R.id.tv_time_1, "field 'time1'", TextView.class);
    target.time2 = Utils.findRequiredViewAsType(view, R.id.tv_time_2, "field 'time2'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(view, R.id.tv_des, "field 'tvDes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so repeating it fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHour = null;
    target.tvMin = null;
    target.tvSec = null;
    target.time1 = null;
    target.time2 = null;
    target.tvDes = null;

    this.target = null;
  }
}
