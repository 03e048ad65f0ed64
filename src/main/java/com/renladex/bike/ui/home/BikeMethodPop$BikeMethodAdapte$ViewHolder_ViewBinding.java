/*
 * Binds the four views of one billing-option row onto its ViewHolder and clears them again. The
 * constructor finds each id in the row view and casts it to the field's type, and unbind then sets
 * every field back to null.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BikeMethodPop$BikeMethodAdapte$ViewHolder_ViewBinding<T extends BikeMethodPop.BikeMethodAdapte.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BikeMethodPop$BikeMethodAdapte$ViewHolder_ViewBinding(T target, View source) {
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
    // unbind nulls target as its last step, so a second call fails here and does not clear the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.cbBikeMethod = null;
    target.tvOriginalPrice = null;
    target.tvDisplayPrice = null;

    this.target = null;
  }
}
