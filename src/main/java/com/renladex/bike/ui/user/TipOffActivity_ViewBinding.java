/*
 * Assigns TipOffActivity's view fields from a source view and sends clicks on the scan and rescan
 * views to onClickScan through debouncing listeners. The constructor uses the required lookups, so
 * every listed id must exist in the source. unbind sets each field to null, removes the two click
 * listeners and clears the target; calling it a second time throws IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;

public class TipOffActivity_ViewBinding<T extends TipOffActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listeners set on these views.
   */
  private View scanClickView;
  private View rescanClickView;

  @UiThread
  public TipOffActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.scanViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'scanViewSwitcher'", ViewSwitcher.class);
    View view;
    // tv_scan is both a field and a click target, so it is looked up once as a plain View, then
    // cast for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.tv_scan, "field 'tvScan' and method 'onClickScan'");
    target.tvScan = Utils.castView(view, R.id.tv_scan, "field 'tvScan'", TextView.class);
    scanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvCodeLabel = Utils.findRequiredViewAsType(source, R.id.tv_codeTag, "field 'tvCodeLabel'", TextView.class);
    // Handled the same way as tv_scan; both views call onClickScan.
    view = Utils.findRequiredView(source, R.id.tv_re_scancode, "field 'tvRescan' and method 'onClickScan'");
    target.tvRescan = Utils.castView(view, R.id.tv_re_scancode, "field 'tvRescan'", TextView.class);
    rescanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
    target.characterEditext = Utils.findRequiredViewAsType(source, R.id.character_editext, "field 'characterEditext'", CharacterEditext.class);
    target.tvServiceTel = Utils.findRequiredViewAsType(source, R.id.tv_service_tel, "field 'tvServiceTel'", TextView.class);
    target.tvTipOffTip = Utils.findRequiredViewAsType(source, R.id.tv_tipoff_tip, "field 'tvTipOffTip'", TextView.class);
    target.tvTipoffExplain = Utils.findRequiredViewAsType(source, R.id.tv_report_explain, "field 'tvTipoffExplain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCharacter = null;
    target.scanViewSwitcher = null;
    target.tvScan = null;
    target.tvCode = null;
    target.tvCodeLabel = null;
    target.tvRescan = null;
    target.characterEditext = null;
    target.tvServiceTel = null;
    target.tvTipOffTip = null;
    target.tvTipoffExplain = null;

    scanClickView.setOnClickListener(null);
    scanClickView = null;
    rescanClickView.setOnClickListener(null);
    rescanClickView = null;

    this.target = null;
  }
}
