/*
 * ButterKnife binding for BluetoothDeviceDialog: the constructor finds the six views by id and
 * stores them in the dialog's fields, and makes the close view call close(); unbind undoes all of
 * this.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BluetoothDeviceDialog_ViewBinding<T extends BluetoothDeviceDialog> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the close view.
   */
  private View view2131296485;

  @UiThread
  public BluetoothDeviceDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // without one of these views fails when it is bound.
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTitleNO = Utils.findRequiredViewAsType(source, R.id.tvTitleNO, "field 'tvTitleNO'", TextView.class);
    target.tvTitleSignal = Utils.findRequiredViewAsType(source, R.id.tvTitleSignal, "field 'tvTitleSignal'", TextView.class);
    target.tvTitleUnlock = Utils.findRequiredViewAsType(source, R.id.tvTitleUnlock, "field 'tvTitleUnlock'", TextView.class);
    target.tvFinding = Utils.findRequiredViewAsType(source, R.id.tv_finding, "field 'tvFinding'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2131296485 = view;
    // The debouncing listener ignores clicks that come in quick succession, so a burst of taps
    // calls close() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvDevice = null;
    target.tvTitle = null;
    target.tvTitleNO = null;
    target.tvTitleSignal = null;
    target.tvTitleUnlock = null;
    target.tvFinding = null;

    view2131296485.setOnClickListener(null);
    view2131296485 = null;

    this.target = null;
  }
}
