/*
 * Binds FeedbackRestrictionActivity's three views from the given root into the target's fields and
 * clears them in unbind. Each lookup throws if its id is missing or the view has another type.
 * unbind throws if called a second time, because the target reference is cleared at its end.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;

public class FeedbackRestrictionActivity_ViewBinding<T extends FeedbackRestrictionActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FeedbackRestrictionActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.pickPictureLayout = Utils.findRequiredViewAsType(source, R.id.layout_pick_pic, "field 'pickPictureLayout'", PickPictureLayout.class);
    target.characterEditext = Utils.findRequiredViewAsType(source, R.id.character_editext, "field 'characterEditext'", CharacterEditext.class);
    target.tvFeedbackRestriTips = Utils.findRequiredViewAsType(source, R.id.tv_feedback_restriction, "field 'tvFeedbackRestriTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are nulled so that the activity holds no view references after unbinding.
    target.pickPictureLayout = null;
    target.characterEditext = null;
    target.tvFeedbackRestriTips = null;

    this.target = null;
  }
}
