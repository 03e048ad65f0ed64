/*
 * Binds HomeTopSingleUsing's four views and connects the appeal link to tvAppealClick. Each lookup
 * throws if the id is missing or the type is wrong. The appeal view is looked up untyped and then
 * cast, because the raw view is also kept to hold its click listener. unbind() clears the fields
 * and removes that listener, and a second call throws IllegalStateException.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopSingleUsing_ViewBinding<T extends HomeTopSingleUsing> implements Unbinder {
  protected T target;

  private View view2131297239;

  @UiThread
  public HomeTopSingleUsing_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.drivemessageView = Utils.findRequiredViewAsType(source, R.id.bike_info, "field 'drivemessageView'", TopViewDriveMessageView.class);
    view = Utils.findRequiredView(source, R.id.tv_appeal, "field 'tvAppeal' and method 'tvAppealClick'");
    // castView checks that the view found for tv_appeal is a TextView before assigning it to the
    // field.
    target.tvAppeal = Utils.castView(view, R.id.tv_appeal, "field 'tvAppeal'", TextView.class);
    view2131297239 = view;
    // Debounced, so rapid repeat taps open the feedback form only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvAppealClick();
      }
    });
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tvTip'", TextView.class);
    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.drivemessageView = null;
    target.tvAppeal = null;
    target.tvTip = null;
    target.mVSContent = null;

    // Removing the listener lets go of the anonymous class's reference to target, so the view no
    // longer keeps the panel alive.
    view2131297239.setOnClickListener(null);
    view2131297239 = null;

    this.target = null;
  }
}
