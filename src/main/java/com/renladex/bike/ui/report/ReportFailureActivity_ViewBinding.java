/*
 * Binds the report-failure screen's views and two resource values into fields of the target
 * activity, and wires four click handlers. The constructor first resolves required views by id and
 * casts each one. tv_scan and tv_re_scancode both call onClickScan, btn_bottom passes the clicked
 * view to onClickBtnBottom, and ivPhone is bound only for its click. Last, it reads a
 * theme-resolved color and a pixel size into spanColor and spanSize. unbind nulls the view fields
 * and detaches all four listeners but leaves those two values alone. A second unbind throws.
 */
package com.renladex.bike.ui.report;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class ReportFailureActivity_ViewBinding<T extends ReportFailureActivity> implements Unbinder {
  /**
   * Non-null until unbind runs, and null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Holds the tv_scan view so unbind can remove its listener.
   */
  private View view2131297330;

  /**
   * Holds the tv_re_scancode view for the same listener removal.
   */
  private View view2131297318;

  /**
   * Holds the btn_bottom view for listener removal.
   */
  private View view2131296377;

  /**
   * Holds the ivPhone view, which has no target field, for listener removal.
   */
  private View view2131296667;

  @UiThread
  public ReportFailureActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.scanViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'scanViewSwitcher'", ViewSwitcher.class);
    // The description names both the field and the method, so a missing-view error shows every use
    // of this id.
    view = Utils.findRequiredView(source, R.id.tv_scan, "field 'tvScan' and method 'onClickScan'");
    target.tvScan = Utils.castView(view, R.id.tv_scan, "field 'tvScan'", TextView.class);
    view2131297330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickScan();
      }
    });
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvCodeLabel = Utils.findRequiredViewAsType(source, R.id.tv_codeTag, "field 'tvCodeLabel'", TextView.class);
    // This view reuses onClickScan, so a first scan and a rescan enter the activity the same way.
    view = Utils.findRequiredView(source, R.id.tv_re_scancode, "field 'tvRescan' and method 'onClickScan'");
    target.tvRescan = Utils.castView(view, R.id.tv_re_scancode, "field 'tvRescan'", TextView.class);
    view2131297318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickScan();
      }
    });
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'", RelativeLayout.class);
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.et_label, "field 'etLabel'", EditText.class);
    target.tvCameraTip = Utils.findRequiredViewAsType(source, R.id.tvCameraTip, "field 'tvCameraTip'", TextView.class);
    target.tvTakePhotoTitle = Utils.findRequiredViewAsType(source, R.id.tvTakePhotoTitle, "field 'tvTakePhotoTitle'", TextView.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.tvCustomerService = Utils.findRequiredViewAsType(source, R.id.customer_service, "field 'tvCustomerService'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    view2131296377 = view;
    // Only this handler forwards the clicked view, because onClickBtnBottom takes one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnBottom(v);
      }
    });
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'", TextView.class);
    target.mGVFailure = Utils.findRequiredViewAsType(source, R.id.gvFailure, "field 'mGVFailure'", ExpandableHeightGridView.class);
    target.mIVBike = Utils.findRequiredViewAsType(source, R.id.ivBike, "field 'mIVBike'", ImageView.class);
    target.mTCLTags = Utils.findRequiredViewAsType(source, R.id.tclTags, "field 'mTCLTags'", TagContainerLayout.class);
    target.mTVSelectFailureType = Utils.findRequiredViewAsType(source, R.id.tvSelectFailureType, "field 'mTVSelectFailureType'", TextView.class);
    target.mTVAddLabel = Utils.findRequiredViewAsType(source, R.id.tv_icon_add_lable, "field 'mTVAddLabel'", TextView.class);
    // Looked up only for the click, and no target field is assigned.
    view = Utils.findRequiredView(source, R.id.ivPhone, "method 'onClickPhone'");
    view2131296667 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPhone();
      }
    });
    // The resources and the theme come from the source view's context, so the color resolves
    // against that theme.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.spanColor = Utils.getColor(res, context.getTheme(), R.color.yellow_1);
    // getDimensionPixelSize converts the dimension to whole pixels by rounding, so a 14sp size at
    // a scale of 2.0 becomes 28.
    target.spanSize = res.getDimensionPixelSize(R.dimen.report_bike_failure_span_text_size);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Stops a repeated unbind before the nulled view fields below are used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only view references are cleared, and the int values spanColor and spanSize keep their bound
    // values.
    target.scanViewSwitcher = null;
    target.tvScan = null;
    target.tvCode = null;
    target.tvCodeLabel = null;
    target.tvRescan = null;
    target.scrollContent = null;
    target.etLabel = null;
    target.tvCameraTip = null;
    target.tvTakePhotoTitle = null;
    target.tvCharacter = null;
    target.tvCustomerService = null;
    target.btnBottom = null;
    target.tvExtraInfo = null;
    target.mGVFailure = null;
    target.mIVBike = null;
    target.mTCLTags = null;
    target.mTVSelectFailureType = null;
    target.mTVAddLabel = null;

    // Removing the listeners breaks the views' links to the anonymous listeners that capture
    // target.
    view2131297330.setOnClickListener(null);
    view2131297330 = null;
    view2131297318.setOnClickListener(null);
    view2131297318 = null;
    view2131296377.setOnClickListener(null);
    view2131296377 = null;
    view2131296667.setOnClickListener(null);
    view2131296667 = null;

    // Cleared last so the guard above rejects any later unbind.
    this.target = null;
  }
}
