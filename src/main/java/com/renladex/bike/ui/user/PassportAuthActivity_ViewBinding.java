/*
 * Connects a PassportAuthActivity's view fields to views found by id under a root view, and
 * detaches them again. The constructor fills each field with Utils.findRequiredViewAsType, which
 * fails at once if an id is missing or has another type. unbind sets the same fields to null and
 * drops the target, so each binding can be unbound only once.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PassportAuthActivity_ViewBinding<T extends PassportAuthActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PassportAuthActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The description string names the field in the error that is raised when its view cannot be
    // found or cast.
    target.mETName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'mETName'", EditText.class);
    target.mETId = Utils.findRequiredViewAsType(source, R.id.etId, "field 'mETId'", EditText.class);
    target.mRLPhoto = Utils.findRequiredViewAsType(source, R.id.rlPhoto, "field 'mRLPhoto'", RelativeLayout.class);
    target.mSDVPhoto = Utils.findRequiredViewAsType(source, R.id.sdvPassport, "field 'mSDVPhoto'", SimpleDraweeView.class);
    target.mIVTakePhoto = Utils.findRequiredViewAsType(source, R.id.ivTakePhoto, "field 'mIVTakePhoto'", ImageView.class);
    target.mTVTakePhoto = Utils.findRequiredViewAsType(source, R.id.tvTakePhoto, "field 'mTVTakePhoto'", TextView.class);
    target.mTVCommit = Utils.findRequiredViewAsType(source, R.id.btnCommit, "field 'mTVCommit'", TextView.class);
    target.mLLCallService = Utils.findRequiredViewAsType(source, R.id.llCallService, "field 'mLLCallService'", LinearLayout.class);
    target.mTVPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'mTVPhone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing, because target is already null after the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mETName = null;
    target.mETId = null;
    target.mRLPhoto = null;
    target.mSDVPhoto = null;
    target.mIVTakePhoto = null;
    target.mTVTakePhoto = null;
    target.mTVCommit = null;
    target.mLLCallService = null;
    target.mTVPhone = null;

    // Dropping the target reference lets the activity be collected even if this binding object is
    // still held.
    this.target = null;
  }
}
