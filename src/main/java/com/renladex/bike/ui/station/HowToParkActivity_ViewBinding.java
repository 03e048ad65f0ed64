/*
 * Binds the tab bar and the pager of a HowToParkActivity to its fields when constructed, and sets
 * them back to null in unbind(). Both views must exist under the source view with the stated
 * class. A second unbind() throws, because the first call clears target.
 */
package com.renladex.bike.ui.station;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HowToParkActivity_ViewBinding<T extends HowToParkActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HowToParkActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTLTitles = Utils.findRequiredViewAsType(source, R.id.tlTitles, "field 'mTLTitles'", TabLayout.class);
    target.mVPContent = Utils.findRequiredViewAsType(source, R.id.vpContent, "field 'mVPContent'", ViewPager.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind(), so this guard stops the bindings being
    // cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTLTitles = null;
    target.mVPContent = null;

    this.target = null;
  }
}
