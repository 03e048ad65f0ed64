/*
 * Connects AroundBikesDialogFragment's two bound view fields to views found by id in the inflated
 * root, and clears them again on unbind. The constructor throws if either id is missing or the
 * view has the wrong type. unbind may run once only: target is nulled at the end, so a second call
 * hits the IllegalStateException guard.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class AroundBikesDialogFragment_ViewBinding<T extends AroundBikesDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AroundBikesDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted description appears only in the exception message when the lookup fails.
    target.mLLContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'mLLContainer'", LinearLayout.class);
    target.mRLRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'mRLRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    
    target.mLLContainer = null;
    target.mRLRoot = null;

    this.target = null;
  }
}
