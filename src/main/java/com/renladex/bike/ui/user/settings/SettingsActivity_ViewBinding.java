/*
 * Connects SettingsActivity's five text views from the inflated source view and routes clicks on
 * four of them to the activity's handler methods. The constructor looks up each view by id and
 * assigns it to the target's field. For each clickable view it also keeps the view in a private
 * field and attaches a debouncing listener that forwards to the matching onClick method. btnLogout
 * only gets its field set. unbind reverses all of this once: it nulls the fields, detaches every
 * listener and drops the target, so a second call throws.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; it becomes null after unbind, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's listener; the three view fields below serve the
   * same purpose for their views.
   */
  private View view2131296901;

  private View view2131296556;

  private View view2131296482;

  private View view2131296290;

  @UiThread
  public SettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, and the message names both
    // the field and the click method that need it.
    view = Utils.findRequiredView(source, R.id.personal_info, "field 'tvPersonalInfo' and method 'onClickPersonalInfo'");
    target.tvPersonalInfo = Utils.castView(view, R.id.personal_info, "field 'tvPersonalInfo'", TextView.class);
    view2131296901 = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPersonalInfo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "field 'tvFeedback' and method 'onClickFeedback'");
    target.tvFeedback = Utils.castView(view, R.id.feedback, "field 'tvFeedback'", TextView.class);
    view2131296556 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback(p0);
      }
    });
    // Only the field is set; no listener is attached here, so no click method of the activity is
    // wired to this view.
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clear_cache, "field 'tvClearCache' and method 'onClickClearCache'");
    target.tvClearCache = Utils.castView(view, R.id.clear_cache, "field 'tvClearCache'", TextView.class);
    view2131296482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearCache(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "field 'tvAbout' and method 'onClickAbout'");
    target.tvAbout = Utils.castView(view, R.id.about, "field 'tvAbout'", TextView.class);
    view2131296290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbout(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise hit the already nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPersonalInfo = null;
    target.tvFeedback = null;
    target.btnLogout = null;
    target.tvClearCache = null;
    target.tvAbout = null;

    // Each listener is removed before its reference is dropped, so the view can no longer call
    // back into the released activity.
    view2131296901.setOnClickListener(null);
    view2131296901 = null;
    view2131296556.setOnClickListener(null);
    view2131296556 = null;
    view2131296482.setOnClickListener(null);
    view2131296482 = null;
    view2131296290.setOnClickListener(null);
    view2131296290 = null;

    this.target = null;
  }
}
