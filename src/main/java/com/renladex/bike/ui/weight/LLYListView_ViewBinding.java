/*
 * ButterKnife binder for LLYListView. The constructor fills the switcher, pull-to-refresh list and
 * error tip fields from the given view; unbind clears them and drops the target.
 */
package com.renladex.bike.ui.weight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class LLYListView_ViewBinding<T extends LLYListView> implements Unbinder {
  protected T target;

  @UiThread
  public LLYListView_ViewBinding(T target, View view) {
    this.target = target;

    // Each lookup throws if the id is missing or the view's type does not match.
    target.mVSContent = Utils.findRequiredViewAsType(view, R.id.vsContent, "field 'mVSContent'", ViewSwitcher.class);
    target.mPTRContent = Utils.findRequiredViewAsType(view, R.id.ptrContent, "field 'mPTRContent'", PullToRefreshListView.class);
    target.mTVErrorTip = Utils.findRequiredViewAsType(view, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    target.mVSContent = null;
    target.mPTRContent = null;
    target.mTVErrorTip = null;

    this.target = null;
  }
}
