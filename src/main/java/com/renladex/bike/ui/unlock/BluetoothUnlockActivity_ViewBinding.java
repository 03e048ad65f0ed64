/*
 * Binds the views of an unlock screen layout to fields of the target activity and later clears
 * them. The constructor looks up each view by ID in the source view and casts it to the field's
 * type. unbind must come after the constructor and only once: it nulls every bound field and then
 * the target, so a second call throws.
 */
package com.renladex.bike.ui.unlock;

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

public class BluetoothUnlockActivity_ViewBinding<T extends BluetoothUnlockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BluetoothUnlockActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Butterknife's findRequiredViewAsType throws if the ID is not found under source or the view
    // is not of the requested class. The quoted field name appears in that error message.
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'ivSuccess'", ImageView.class);
    target.vsState = Utils.findRequiredViewAsType(source, R.id.vs_state, "field 'vsState'", ViewSwitcher.class);
    target.ivAnim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'ivAnim'", ImageView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.unlock_progress, "field 'progressBar'", ProgressBar.class);
    target.mSDVAd = Utils.findRequiredViewAsType(source, R.id.sdvAd, "field 'mSDVAd'", SimpleDraweeView.class);
    target.mLLBikeCode = Utils.findRequiredViewAsType(source, R.id.llBikeCode, "field 'mLLBikeCode'", LinearLayout.class);
    target.mTVBikeCode = Utils.findRequiredViewAsType(source, R.id.tvBikeCode, "field 'mTVBikeCode'", TextView.class);
    target.tvBikeCodeTitle = Utils.findRequiredViewAsType(source, R.id.tvBikeCodeTitle, "field 'tvBikeCodeTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated unbind fails loudly here instead of
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivSuccess = null;
    target.vsState = null;
    target.ivAnim = null;
    target.tvState = null;
    target.tvBikeCode = null;
    target.progressBar = null;
    target.mSDVAd = null;
    target.mLLBikeCode = null;
    target.mTVBikeCode = null;
    target.tvBikeCodeTitle = null;

    // Dropping the target reference lets the activity be garbage collected even if this binding
    // object is still held.
    this.target = null;
  }
}
