/*
 * Binds five views of a city-choosing screen into fields of the given activity, and clears them
 * again. The constructor looks up each view by id in the source view. unbind nulls those fields
 * and then drops the target, so it can succeed only once per binding.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class CityChooseActivity_ViewBinding<T extends CityChooseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CityChooseActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a view missing from the source, or of another type, makes the
    // constructor throw rather than leave the field null.
    target.mTVCurrentCity = Utils.findRequiredViewAsType(source, R.id.tvCurrentCity, "field 'mTVCurrentCity'", TextView.class);
    target.mGVCities = Utils.findRequiredViewAsType(source, R.id.gvCities, "field 'mGVCities'", ExpandableHeightGridView.class);
    target.mTVLocateCity = Utils.findRequiredViewAsType(source, R.id.tvLocateCity, "field 'mTVLocateCity'", TextView.class);
    target.mTVSettledCity = Utils.findRequiredViewAsType(source, R.id.tvSettledCity, "field 'mTVSettledCity'", TextView.class);
    target.mTVComingSoon = Utils.findRequiredViewAsType(source, R.id.tvComingSoon, "field 'mTVComingSoon'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVCurrentCity = null;
    target.mGVCities = null;
    target.mTVLocateCity = null;
    target.mTVSettledCity = null;
    target.mTVComingSoon = null;

    // Dropping the target last is what makes a repeated unbind hit the already-cleared check.
    this.target = null;
  }
}
