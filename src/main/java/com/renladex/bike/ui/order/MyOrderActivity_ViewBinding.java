/*
 * Binds MyOrderActivity's recycler view and empty-state view from the given root view, and clears
 * both fields again in unbind.
 */
package com.renladex.bike.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class MyOrderActivity_ViewBinding<T extends MyOrderActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyOrderActivity_ViewBinding(T target, View source) {
    this.target = target;

    // These lookups fail if the layout lacks the id.
    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'mXRecyclerView'", XRecyclerView.class);
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind fails, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mXRecyclerView = null;
    target.tvEmpty = null;

    this.target = null;
  }
}
