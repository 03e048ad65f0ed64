/*
 * Binds nine views of a BikeStationActivity to its fields when constructed and clears them again
 * in unbind(). The constructor finds each id inside the given source view with
 * Utils.findRequiredViewAsType and stores the result on the target. unbind() sets the same nine
 * fields to null and then drops the target, so each binding can be cleared only once. The string
 * passed with each lookup names the field, so an error for a missing view or a view of the wrong
 * class points to the field that needed it.
 */
package com.renladex.bike.ui.station;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cheekiat.slideview.SlideView;

import com.renladex.bike.R;

public class BikeStationActivity_ViewBinding<T extends BikeStationActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared at the end of unbind(); null here means the bindings are
   * already gone.
   */
  protected T target;

  @UiThread
  public BikeStationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each view must exist under source with the stated class, or the lookup fails instead of
    // leaving the field null.
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.viewSwitcherLock = Utils.findRequiredViewAsType(source, R.id.view_switcher_lock, "field 'viewSwitcherLock'", ViewSwitcher.class);
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slide_view, "field 'slideView'", SlideView.class);
    target.locking = Utils.findRequiredViewAsType(source, R.id.locking, "field 'locking'", TextView.class);
    target.tvParkingVolume = Utils.findRequiredViewAsType(source, R.id.tvParkingVolume, "field 'tvParkingVolume'", TextView.class);
    target.mTVNotReachTip = Utils.findRequiredViewAsType(source, R.id.tvNotReachTip, "field 'mTVNotReachTip'", TextView.class);
    target.mIVHowToPark = Utils.findRequiredViewAsType(source, R.id.ivHowToPark, "field 'mIVHowToPark'", ImageView.class);
    target.mTVWifiTips = Utils.findRequiredViewAsType(source, R.id.tvWifiTips, "field 'mTVWifiTips'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind() call reaches this throw, because the first call set target to null on its
    // last line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAddress = null;
    target.tvAmount = null;
    target.viewSwitcherLock = null;
    target.slideView = null;
    target.locking = null;
    target.tvParkingVolume = null;
    target.mTVNotReachTip = null;
    target.mIVHowToPark = null;
    target.mTVWifiTips = null;

    // Dropping the reference ends this binder's hold on the activity and arms the guard above.
    this.target = null;
  }
}
