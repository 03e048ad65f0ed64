/*
 * Binds the views of ApplyDrawbackActivity's layout to the activity's fields and clears them
 * again. The constructor looks up each view in the given source by id and assigns it. unbind()
 * later sets those fields back to null. The binding keeps its target until unbind, so unbind must
 * be called at most once per binding.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;

public class ApplyDrawbackActivity_ViewBinding<T extends ApplyDrawbackActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ApplyDrawbackActivity_ViewBinding(T target, View source) {
    // The target is kept so that unbind() knows which activity's fields to clear.
    this.target = target;

    // Each lookup is required: ButterKnife throws if the id is missing from the layout or the view
    // is not of the given class. The quoted field name appears in that error message.
    target.mTVBikeNO = Utils.findRequiredViewAsType(source, R.id.tvBikeNO, "field 'mTVBikeNO'", TextView.class);
    target.lvDrawbackReason = Utils.findRequiredViewAsType(source, R.id.lvDrawbackReason, "field 'lvDrawbackReason'", TextView.class);
    target.mTVOrderNO = Utils.findRequiredViewAsType(source, R.id.tvOrderNO, "field 'mTVOrderNO'", TextView.class);
    target.mPPLPhoto = Utils.findRequiredViewAsType(source, R.id.pplPhoto, "field 'mPPLPhoto'", PickPictureLayout.class);
    target.mTVCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'mTVCommit'", TextView.class);
    target.mTVPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'mTVPhoneNumber'", TextView.class);
    target.mETRemark = Utils.findRequiredViewAsType(source, R.id.etRemark, "field 'mETRemark'", CharacterEditext.class);
    target.mLLCallService = Utils.findRequiredViewAsType(source, R.id.llCallService, "field 'mLLCallService'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind() already ran, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVBikeNO = null;
    target.lvDrawbackReason = null;
    target.mTVOrderNO = null;
    target.mPPLPhoto = null;
    target.mTVCommit = null;
    target.mTVPhoneNumber = null;
    target.mETRemark = null;
    target.mLLCallService = null;

    // Dropping the target marks this binding as spent and releases the activity.
    this.target = null;
  }
}
