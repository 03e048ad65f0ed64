/*
 * Wires three child views of a TopBikeInfoView to its fields by resource id, and clears them
 * again. The constructor looks each view up in the given source and fails if one is missing or has
 * the wrong type. unbind nulls the fields and may run only once, because a second call throws.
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

public class TopBikeInfoView_ViewBinding<T extends TopBikeInfoView> implements Unbinder {
  protected T target;

  @UiThread
  public TopBikeInfoView_ViewBinding(T target, View source) {
    this.target = target;

    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'mTVPrice'", TextView.class);
    target.mTVLeftTime = Utils.findRequiredViewAsType(source, R.id.tvLeftTime, "field 'mTVLeftTime'", TextView.class);
    target.mIVBell = Utils.findRequiredViewAsType(source, R.id.ivBell, "field 'mIVBell'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVPrice = null;
    target.mTVLeftTime = null;
    target.mIVBell = null;

    this.target = null;
  }
}
