/*
 * Fills InputBikeCodeFragment's one bound string. The constructor reads it from the context's
 * resources into please_input_bike_code, and unbind only drops the target reference.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.renladex.bike.R;

public class InputBikeCodeFragment_ViewBinding<T extends InputBikeCodeFragment> implements Unbinder {
  protected T target;

  @Deprecated @UiThread
  public InputBikeCodeFragment_ViewBinding(T target, View source) {
    // Reads from the view's own context instead of looking anything up in the view hierarchy.
    this(target, source.getContext());
  }

  @UiThread
  public InputBikeCodeFragment_ViewBinding(T target, Context context) {
    this.target = target;

    Resources res = context.getResources();
    target.please_input_bike_code = res.getString(R.string.please_input_bikecode_10);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
  }
}
