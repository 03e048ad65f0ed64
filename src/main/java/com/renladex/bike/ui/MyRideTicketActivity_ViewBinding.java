/*
 * Copies the tab strip, the pager and the root layout of a MyRideTicketActivity from a source view
 * into the activity's fields, and unbind() clears them again. The constructor must run first, and
 * unbind() may run only once per binding.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyRideTicketActivity_ViewBinding<T extends MyRideTicketActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyRideTicketActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws when the id is missing or the view has another
    // type; the quoted field name goes into that error message.
    target.mTLTitles = Utils.findRequiredViewAsType(source, R.id.tlTitles, "field 'mTLTitles'", TabLayout.class);
    target.mVPContent = Utils.findRequiredViewAsType(source, R.id.vpContent, "field 'mVPContent'", ViewPager.class);
    target.mRLRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'mRLRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTLTitles = null;
    target.mVPContent = null;
    target.mRLRoot = null;

    this.target = null;
  }
}
