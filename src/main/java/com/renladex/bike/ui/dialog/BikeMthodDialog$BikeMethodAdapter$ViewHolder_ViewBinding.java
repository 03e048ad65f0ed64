/*
 * Fills the four fields of a billing rule row holder, the name, the checkbox and the two price
 * texts, from its item view, and sets them back to null on unbind. Every lookup is required and
 * throws with the quoted field name if the id is missing or the view has a different class. The
 * target reference is cleared at the end, so unbind can succeed only once.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BikeMthodDialog$BikeMethodAdapter$ViewHolder_ViewBinding<T extends BikeMthodDialog.BikeMethodAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BikeMthodDialog$BikeMethodAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.cbBikeMethod = Utils.findRequiredViewAsType(source, R.id.cb_bike_method, "field 'cbBikeMethod'", CheckBox.class);
    target.tvOriginalPrice = Utils.findRequiredViewAsType(source, R.id.tv_original_price, "field 'tvOriginalPrice'", TextView.class);
    target.tvDisplayPrice = Utils.findRequiredViewAsType(source, R.id.tv_display_price, "field 'tvDisplayPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached when unbind is called a second time on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.cbBikeMethod = null;
    target.tvOriginalPrice = null;
    target.tvDisplayPrice = null;

    this.target = null;
  }
}
