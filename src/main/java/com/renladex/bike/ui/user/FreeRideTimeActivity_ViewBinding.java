/*
 * Binds the three text views of a FreeRideTimeActivity and wires the bottom button to
 * onClickBtnBottom; unbind detaches the listener and clears every reference so the activity is no
 * longer held.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class FreeRideTimeActivity_ViewBinding<T extends FreeRideTimeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept as a field only so that unbind can remove the click listener it set.
   */
  private View btnBottom;

  @UiThread
  public FreeRideTimeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvFreeTime = Utils.findRequiredViewAsType(source, R.id.tv_free_time, "field 'tvFreeTime'", TextView.class);
    target.tvFreeTimeToday = Utils.findRequiredViewAsType(source, R.id.tv_free_time_today, "field 'tvFreeTimeToday'", TextView.class);
    target.tvFreeRideExplain = Utils.findRequiredViewAsType(source, R.id.free_ride_explain, "field 'tvFreeRideExplain'", TextView.class);
    btnBottom = Utils.findRequiredView(source, R.id.btn_bottom, "method 'onClickBtnBottom'");
    // Butterknife's debouncing listener drops a click that arrives while an earlier one is still
    // being handled, so rapid taps call onClickBtnBottom once.
    btnBottom.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBtnBottom(clicked);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFreeTime = null;
    target.tvFreeTimeToday = null;
    target.tvFreeRideExplain = null;

    // The listener holds the target, so it is removed before the reference is dropped.
    btnBottom.setOnClickListener(null);
    btnBottom = null;

    this.target = null;
  }
}
