/*
 * Connects UnlockBtBikeLayout's annotated fields to views. The constructor looks up each id under
 * source and casts it to the field's type, and unbind nulls those fields and the target.
 */
package com.renladex.bike.ui.unlock.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public class UnlockBtBikeLayout_ViewBinding<T extends UnlockBtBikeLayout> implements Unbinder {
  protected T target;

  @UiThread
  public UnlockBtBikeLayout_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field description is used in that error message.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'ivSuccess'", ImageView.class);
    target.vsState = Utils.findRequiredViewAsType(source, R.id.vs_state, "field 'vsState'", ViewSwitcher.class);
    target.ivAnim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'ivAnim'", ImageView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.unlock_progress, "field 'progressBar'", ProgressBar.class);
    target.mSDVAd = Utils.findRequiredViewAsType(source, R.id.sdvAd, "field 'mSDVAd'", SimpleDraweeView.class);
    target.mLLBikeCode = Utils.findRequiredViewAsType(source, R.id.llBikeCode, "field 'mLLBikeCode'", LinearLayout.class);
    target.tvBikeCodeTitle = Utils.findRequiredViewAsType(source, R.id.tvBikeCodeTitle, "field 'tvBikeCodeTitle'", TextView.class);
    target.mTVBikeCode = Utils.findRequiredViewAsType(source, R.id.tvBikeCode, "field 'mTVBikeCode'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Unbinding twice throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field releases the layout's views once the binding is undone.
    target.navigationBar = null;
    target.ivSuccess = null;
    target.vsState = null;
    target.ivAnim = null;
    target.tvState = null;
    target.tvBikeCode = null;
    target.progressBar = null;
    target.mSDVAd = null;
    target.mLLBikeCode = null;
    target.tvBikeCodeTitle = null;
    target.mTVBikeCode = null;

    this.target = null;
  }
}
