/*
 * Binds SettingsFeedbackActivity's bottom button, CharacterEditext and icon label from the
 * inflated source, and routes debounced button clicks to onClickBtnBottom. The button is the only
 * view kept in a private field, because unbind has to remove its listener. unbind then nulls the
 * three target fields and the target, and throws if called again. etLabel is not bound here; the
 * activity fills it itself.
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
import com.renladex.bike.ui.weight.CharacterEditext;

public class SettingsFeedbackActivity_ViewBinding<T extends SettingsFeedbackActivity> implements Unbinder {
  protected T target;

  private View view2131296377;

  @UiThread
  public SettingsFeedbackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    view2131296377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
    // Throws if the id is absent or the view is not a CharacterEditext.
    target.ceAddLable = Utils.findRequiredViewAsType(source, R.id.ce_addlable, "field 'ceAddLable'", CharacterEditext.class);
    target.tvIconAddLabel = Utils.findRequiredViewAsType(source, R.id.tv_icon_add_lable, "field 'tvIconAddLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of dereferencing the already cleared view2131296377.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnBottom = null;
    target.ceAddLable = null;
    target.tvIconAddLabel = null;

    view2131296377.setOnClickListener(null);
    view2131296377 = null;

    this.target = null;
  }
}
