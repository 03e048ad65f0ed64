/*
 * Connects the activity's package-private view fields to the views in its layout and wires its
 * handlers: every text change in the search box calls etLocationChanged, and a click on the cancel
 * button calls cancel. The constructor fails when a required view id is missing from the layout.
 * unbind undoes all of this and throws when called a second time.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SearchLocationActivity_ViewBinding<T extends SearchLocationActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove exactly the watcher it added.
   */
  private View etLocationView;

  private TextWatcher etLocationWatcher;

  private View cancelView;

  @UiThread
  public SearchLocationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etLocation' and method 'etLocationChanged'");
    target.etLocation = Utils.castView(view, R.id.et_search, "field 'etLocation'", EditText.class);
    etLocationView = view;
    // onTextChanged fires on each edit, so every keystroke starts a new prediction request; the
    // other two callbacks do nothing.
    etLocationWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.etLocationChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etLocationWatcher);
    target.mLocationView = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'mLocationView'", RecyclerView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_navigation_cancel, "field 'btnNaviCancel' and method 'cancel'");
    target.btnNaviCancel = Utils.castView(view, R.id.btn_navigation_cancel, "field 'btnNaviCancel'", TextView.class);
    cancelView = view;
    // DebouncingOnClickListener ignores further clicks in quick succession, so cancel is not run
    // several times from one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target marks the bindings as already undone, so a second call fails here instead
    // of touching null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etLocation = null;
    target.mLocationView = null;
    target.tvHint = null;
    target.btnNaviCancel = null;
    target.tvLocation = null;
    target.tvEmpty = null;

    ((TextView) etLocationView).removeTextChangedListener(etLocationWatcher);
    etLocationWatcher = null;
    etLocationView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
