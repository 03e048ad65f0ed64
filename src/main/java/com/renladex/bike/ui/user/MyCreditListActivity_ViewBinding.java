/*
 * Binds MyCreditListActivity's three view fields to views found under a source view, and clears
 * them on unbind. Each lookup requires the view to exist; the list and the phone text are also
 * checked for type, while the empty view is taken as a plain View. unbind nulls the fields and the
 * target, so a second call throws IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class MyCreditListActivity_ViewBinding<T extends MyCreditListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyCreditListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rvCredit = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'rvCredit'", XRecyclerView.class);
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
    target.tvServiceTel = Utils.findRequiredViewAsType(source, R.id.tv_service_tel, "field 'tvServiceTel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvCredit = null;
    target.tvEmpty = null;
    target.tvServiceTel = null;

    this.target = null;
  }
}
