/*
 * Binds the hint text, the list view and the empty view, found by id, into a JourneyActivity and
 * releases all three on unbind.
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

public class JourneyActivity_ViewBinding<T extends JourneyActivity> implements Unbinder {
  protected T target;

  @UiThread
  public JourneyActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at once if the id is missing or is not a TextView.
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
    // Looked up without a type, so any view with this id is accepted.
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHint = null;
    target.mRecyclerView = null;
    target.tvEmpty = null;

    this.target = null;
  }
}
