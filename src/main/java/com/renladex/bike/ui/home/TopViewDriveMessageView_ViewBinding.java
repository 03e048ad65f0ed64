/*
 * Assigns the three TextViews and the separator of a TopViewDriveMessageView from source by id. It
 * throws if any view is missing or, for the text fields, is not a TextView. unbind nulls those
 * four fields and the stored target, and throws on a second call.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class TopViewDriveMessageView_ViewBinding<T extends TopViewDriveMessageView> implements Unbinder {
  protected T target;

  @UiThread
  public TopViewDriveMessageView_ViewBinding(T target, View source) {
    this.target = target;

    target.tvUnitPrice = Utils.findRequiredViewAsType(source, R.id.tv_unit_price, "field 'tvUnitPrice'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The separator is looked up as a plain View, so no type cast is applied.
    target.mVSPLine = Utils.findRequiredView(source, R.id.verticalSpLine, "field 'mVSPLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvUnitPrice = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.mVSPLine = null;

    this.target = null;
  }
}
