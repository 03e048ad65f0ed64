/*
 * Looks up three required child views of a HomeTopUnUse layout by id and stores them in the
 * target's fields, then clears those fields on unbind. The constructor runs on the UI thread and
 * needs a source view that contains all three ids.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopUnUse_ViewBinding<T extends HomeTopUnUse> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopUnUse_ViewBinding(T target, View source) {
    this.target = target;

    target.mTopViewAddressView = Utils.findRequiredViewAsType(source, R.id.home_top_address, "field 'mTopViewAddressView'", TopViewAddressView.class);
    target.mTopBikeInfoView = Utils.findRequiredViewAsType(source, R.id.home_top_bikeinfo, "field 'mTopBikeInfoView'", TopBikeInfoView.class);
    target.mHomeTopSubscribeView = Utils.findRequiredViewAsType(source, R.id.home_home_top_subscribe, "field 'mHomeTopSubscribeView'", HomeTopSubscribeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of this method, so a second unbind throws here instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopViewAddressView = null;
    target.mTopBikeInfoView = null;
    target.mHomeTopSubscribeView = null;

    this.target = null;
  }
}
