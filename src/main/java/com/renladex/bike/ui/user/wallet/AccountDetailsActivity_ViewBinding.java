/*
 * Binds AccountDetailsActivity's two titles, its empty view and its list from a root view, and
 * clears those fields again on unbind. Each lookup throws if the id is missing or, for typed
 * fields, the view has the wrong class.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class AccountDetailsActivity_ViewBinding<T extends AccountDetailsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AccountDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvkindTitle = Utils.findRequiredViewAsType(source, R.id.kind_title, "field 'tvkindTitle'", TextView.class);
    target.tvAmountUnit = Utils.findRequiredViewAsType(source, R.id.amount_unit, "field 'tvAmountUnit'", TextView.class);
    // Bound as a plain View because the activity only toggles its visibility.
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'recyclerView'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvkindTitle = null;
    target.tvAmountUnit = null;
    target.tvEmpty = null;
    target.recyclerView = null;

    this.target = null;
  }
}
