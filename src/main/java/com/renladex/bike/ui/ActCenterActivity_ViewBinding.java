/*
 * Connects ActCenterActivity's four annotated view fields and its phone click handler to the
 * inflated layout, and releases them again. The constructor looks up each required view by id,
 * assigns it to the activity's package-private field and fails if it is missing. unbind clears
 * those fields and the click listener.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ActCenterActivity_ViewBinding<T extends ActCenterActivity> implements Unbinder {
  protected T target;

  private View ivPhoneView;

  @UiThread
  public ActCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mLVActCenter = Utils.findRequiredViewAsType(source, R.id.ptrActCenter, "field 'mLVActCenter'", PullToRefreshListView.class);
    target.mTVErrorTip = Utils.findRequiredViewAsType(source, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
    target.mRLLoading = Utils.findRequiredViewAsType(source, R.id.rlLoading, "field 'mRLLoading'", RelativeLayout.class);
    target.mIVLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'mIVLoading'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivPhone, "method 'onClickPhone'");
    ivPhoneView = view;
    // The debouncing listener filters rapid repeated clicks before calling onClickPhone.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLVActCenter = null;
    target.mTVErrorTip = null;
    target.mRLLoading = null;
    target.mIVLoading = null;

    // Removing the listener drops the view's reference back to the activity.
    ivPhoneView.setOnClickListener(null);
    ivPhoneView = null;

    this.target = null;
  }
}
