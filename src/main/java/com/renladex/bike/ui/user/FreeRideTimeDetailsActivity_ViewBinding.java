/*
 * Binds the list view and the empty view, found by id, into a FreeRideTimeDetailsActivity and
 * releases both on unbind.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class FreeRideTimeDetailsActivity_ViewBinding<T extends FreeRideTimeDetailsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FreeRideTimeDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at once if the id is missing or is not an XRecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'recyclerView'", XRecyclerView.class);
    // Looked up without a type, so any view with this id is accepted.
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.tvEmpty = null;

    this.target = null;
  }
}
