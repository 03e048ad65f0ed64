/*
 * Binds LiandouRechargeSuccessActivity's five view fields from a layout and later clears them. The
 * constructor resolves each ID against the source view and assigns the result to the target.
 * unbind nulls every field and the target reference, so it can succeed only once.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class LiandouRechargeSuccessActivity_ViewBinding<T extends LiandouRechargeSuccessActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LiandouRechargeSuccessActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mIVLetter = Utils.findRequiredView(source, R.id.mIVLetter, "field 'mIVLetter'");
    // findRequiredViewAsType also casts the view to the given class; the quoted field name appears
    // in the error when the view is missing.
    target.mTVLiandou = Utils.findRequiredViewAsType(source, R.id.tvLiandou, "field 'mTVLiandou'", TextView.class);
    target.tvLiandouUnit = Utils.findRequiredViewAsType(source, R.id.tvLiandouUnit, "field 'tvLiandouUnit'", TextView.class);
    target.mTVPay = Utils.findRequiredViewAsType(source, R.id.tvPay, "field 'mTVPay'", TextView.class);
    target.mBtnFinish = Utils.findRequiredViewAsType(source, R.id.btnFinish, "field 'mBtnFinish'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIVLetter = null;
    target.mTVLiandou = null;
    target.tvLiandouUnit = null;
    target.mTVPay = null;
    target.mBtnFinish = null;

    // Clearing the target last is what makes a second unbind hit the null check and throw.
    this.target = null;
  }
}
