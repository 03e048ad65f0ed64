/*
 * Binds the nickname edit text and the confirm button of a ChangeNicknameActivity, and routes the
 * button's clicks to onClickBtnBottom through a debouncing listener. unbind nulls both fields,
 * removes the listener and can run only once.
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
import com.bratarel.loginlib.ui.widget.ClearEditText;

public class ChangeNicknameActivity_ViewBinding<T extends ChangeNicknameActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the button so unbind can remove its listener even after the target's tvConfirm field has
   * been nulled.
   */
  private View view2131296377;

  @UiThread
  public ChangeNicknameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.cetChangenickname = Utils.findRequiredViewAsType(source, R.id.cet_changenickname, "field 'cetChangenickname'", ClearEditText.class);
    View view;
    // One lookup serves both the field and the click method, so a missing view produces an error
    // naming both.
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'tvConfirm' and method 'onClickBtnBottom'");
    target.tvConfirm = Utils.castView(view, R.id.btn_bottom, "field 'tvConfirm'", TextView.class);
    view2131296377 = view;
    // DebouncingOnClickListener ignores clicks that come right after one it has just handled, so a
    // quick double tap starts a single request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBtnBottom(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cetChangenickname = null;
    target.tvConfirm = null;

    // Removing the listener drops the view's reference to the target through the anonymous
    // listener.
    view2131296377.setOnClickListener(null);
    view2131296377 = null;

    this.target = null;
  }
}
