/*
 * Copies the thirteen views a PortagePayActivity works with from a source view into its fields,
 * and unbind() clears each of them again. The constructor must run before the activity touches any
 * of these fields, and unbind() may run only once per binding.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PayView;

public class PortagePayActivity_ViewBinding<T extends PortagePayActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PortagePayActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view has another type. The
    // payment screen therefore needs every one of these ids, including the survey views that stay
    // hidden for most users.
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvRechargeTips = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tips, "field 'tvRechargeTips'", TextView.class);
    target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'", TextView.class);
    target.mLLResearch = Utils.findRequiredViewAsType(source, R.id.llResearch, "field 'mLLResearch'", LinearLayout.class);
    target.mTVResearchTitle = Utils.findRequiredViewAsType(source, R.id.tvResearchTitle, "field 'mTVResearchTitle'", TextView.class);
    target.mCBResearch1 = Utils.findRequiredViewAsType(source, R.id.cbResearch1, "field 'mCBResearch1'", CheckBox.class);
    target.mCBResearch2 = Utils.findRequiredViewAsType(source, R.id.cbResearch2, "field 'mCBResearch2'", CheckBox.class);
    target.mCBResearch3 = Utils.findRequiredViewAsType(source, R.id.cbResearch3, "field 'mCBResearch3'", CheckBox.class);
    target.mIVJoinResearch = Utils.findRequiredViewAsType(source, R.id.ivJoinResearch, "field 'mIVJoinResearch'", ImageView.class);
    target.mTVOriginAmount = Utils.findRequiredViewAsType(source, R.id.tv_origin_amount, "field 'mTVOriginAmount'", TextView.class);
    target.mTVWarmTips = Utils.findRequiredViewAsType(source, R.id.tvWarmTips, "field 'mTVWarmTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first call target is null, so a second unbind() always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnBottom = null;
    target.tvAmount = null;
    target.tvRechargeTips = null;
    target.payview = null;
    target.tvPhoneNumber = null;
    target.mLLResearch = null;
    target.mTVResearchTitle = null;
    target.mCBResearch1 = null;
    target.mCBResearch2 = null;
    target.mCBResearch3 = null;
    target.mIVJoinResearch = null;
    target.mTVOriginAmount = null;
    target.mTVWarmTips = null;

    // Dropping the target reference lets the activity be freed, and it marks this binding as used.
    this.target = null;
  }
}
