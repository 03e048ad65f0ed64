/*
 * Binds the views of an UnlockQrBikeLayout to its fields by looking each one up by resource id
 * inside a source view, and clears them again on unbind. The constructor fills eight view fields
 * plus one string; unbind nulls the eight view fields and drops the target, so each binding can be
 * unbound only once.
 */
package com.renladex.bike.ui.unlock.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class UnlockQrBikeLayout_ViewBinding<T extends UnlockQrBikeLayout> implements Unbinder {
  protected T target;

  @UiThread
  public UnlockQrBikeLayout_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is used in the exception message when the id is missing from the
    // source view or has another view type, so binding fails at once rather than leaving a null
    // field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.llloginsdk_nav_title, "field 'tvTitle'", TextView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'ivProgress'", ImageView.class);
    target.ivProgressBike = Utils.findRequiredViewAsType(source, R.id.iv_progress_bike, "field 'ivProgressBike'", ImageView.class);
    target.unlockStatus = Utils.findRequiredViewAsType(source, R.id.unlock_status, "field 'unlockStatus'", TextView.class);
    target.unlockSuccessCount = Utils.findRequiredViewAsType(source, R.id.unlock_success_count_today, "field 'unlockSuccessCount'", TextView.class);
    target.unlockIntroTitle = Utils.findRequiredViewAsType(source, R.id.unlock_intro_title, "field 'unlockIntroTitle'", TextView.class);
    target.unlockIntroBody = Utils.findRequiredViewAsType(source, R.id.unlock_intro_body, "field 'unlockIntroBody'", TextView.class);
    // This is a string resource, not a view, so unbind leaves it in place.
    target.reunlock = source.getResources().getString(R.string.shake_bike_to_re_unlock);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing an already
    // cleared layout.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.viewSwitcher = null;
    target.ivProgress = null;
    target.ivProgressBike = null;
    target.unlockStatus = null;
    target.unlockSuccessCount = null;
    target.unlockIntroTitle = null;
    target.unlockIntroBody = null;

    this.target = null;
  }
}
