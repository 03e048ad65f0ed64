/*
 * Connects BikeMethodPop to its inflated content. The constructor fills the six view fields and
 * routes clicks on the two tab containers to onClickBt and onClickScan, and unbind clears the
 * fields and detaches both click listeners.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class BikeMethodPop_ViewBinding<T extends BikeMethodPop> implements Unbinder {
  protected T target;

  /**
   * The two clickable containers are kept in fields only so unbind can remove their listeners.
   */
  private View view2131296774;

  private View view2131296779;

  @UiThread
  public BikeMethodPop_ViewBinding(final T target, View source) {
    this.target = target;

    target.rvBikeMethod = Utils.findRequiredViewAsType(source, R.id.rv_bike_method, "field 'rvBikeMethod'", XRecyclerView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvBTbike = Utils.findRequiredViewAsType(source, R.id.tv_bluetooth_bike, "field 'tvBTbike'", TextView.class);
    target.tvScanBike = Utils.findRequiredViewAsType(source, R.id.tv_scan_bike, "field 'tvScanBike'", TextView.class);
    target.scanLine = Utils.findRequiredView(source, R.id.line_scan, "field 'scanLine'");
    target.btLine = Utils.findRequiredView(source, R.id.line_bt, "field 'btLine'");
    view2131296774 = Utils.findRequiredView(source, R.id.ll_bluetooth_bike, "method 'onClickBt'");
    // DebouncingOnClickListener drops a second click that arrives right after the first, so a fast
    // double tap calls onClickBt once.
    view2131296774.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBt();
      }
    });
    view2131296779 = Utils.findRequiredView(source, R.id.ll_scan_bike, "method 'onClickScan'");
    view2131296779.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvBikeMethod = null;
    target.tvTip = null;
    target.tvBTbike = null;
    target.tvScanBike = null;
    target.scanLine = null;
    target.btLine = null;

    // Removing the listeners breaks their reference to target, which is nulled just below.
    view2131296774.setOnClickListener(null);
    view2131296774 = null;
    view2131296779.setOnClickListener(null);
    view2131296779 = null;

    this.target = null;
  }
}
