/*
 * Binds SettingsAppealActivity's four views from the inflated source and forwards debounced clicks
 * on the bottom button to onClickBtnBottom. The constructor sets each target field by id and type.
 * Only the button is kept in a private field and given a listener. unbind nulls the fields,
 * removes that one listener and drops the target, so calling it twice throws.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SettingsAppealActivity_ViewBinding<T extends SettingsAppealActivity> implements Unbinder {
  protected T target;

  private View view2131296377;

  @UiThread
  public SettingsAppealActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not an EditText.
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.et_label, "field 'etLabel'", EditText.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.tvIconAddLabel = Utils.findRequiredViewAsType(source, R.id.tv_icon_add_lable, "field 'tvIconAddLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    view2131296377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etLabel = null;
    target.tvCharacter = null;
    target.tvIconAddLabel = null;
    target.btnBottom = null;

    // Detached before the reference is dropped, so a late click cannot reach the activity after
    // unbinding.
    view2131296377.setOnClickListener(null);
    view2131296377 = null;

    this.target = null;
  }
}
