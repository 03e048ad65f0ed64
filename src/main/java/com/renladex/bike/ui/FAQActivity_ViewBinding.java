/*
 * Binds the list, view switcher and error tip of the FAQ screen into FAQActivity's fields, looking
 * each up by id in the source view, and nulls them again on unbind.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class FAQActivity_ViewBinding<T extends FAQActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FAQActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mLVContent = Utils.findRequiredViewAsType(source, R.id.lvContent, "field 'mLVContent'", ListView.class);
    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'", ViewSwitcher.class);
    target.mTVErrorTip = Utils.findRequiredViewAsType(source, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLVContent = null;
    target.mVSContent = null;
    target.mTVErrorTip = null;

    // Clearing the target last is what lets that check catch a repeated call.
    this.target = null;
  }
}
