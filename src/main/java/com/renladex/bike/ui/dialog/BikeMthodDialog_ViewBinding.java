/*
 * Binds the dialog's list and two buttons from its root view and routes button clicks to
 * onClickConfirm and onClickCancel through debouncing listeners, which ignore a click arriving
 * right after another. The button views are kept in fields so unbind can detach their listeners as
 * well as null the dialog's fields. Every lookup is required and throws if the id is missing.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BikeMthodDialog_ViewBinding<T extends BikeMthodDialog> implements Unbinder {
  protected T target;

  private View confirmView;
  private View cancelView;

  @UiThread
  public BikeMthodDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    View view;
    // The description names both the field and the method, so a failed lookup explains what needed
    // this id.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'confirm' and method 'onClickConfirm'");
    target.confirm = view;
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'canceled' and method 'onClickCancel'");
    target.canceled = view;
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached on a second unbind, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerview = null;
    target.confirm = null;
    target.canceled = null;

    // Removing the listeners drops their references to the dialog.
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
