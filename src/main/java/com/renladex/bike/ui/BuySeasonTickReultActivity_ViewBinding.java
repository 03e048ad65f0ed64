/*
 * ButterKnife binder for BuySeasonTickReultActivity. The constructor finds each bound view by id
 * in the source and stores it on the target. It also wires the return-home view to call
 * onClickReturnHomePage. That view is kept in returnHomeView so unbind can detach the listener
 * after nulling all eleven bound fields. A missing id or a wrong view type throws during
 * construction.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BuySeasonTickReultActivity_ViewBinding<T extends BuySeasonTickReultActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.btnReturnHome because unbind clears that field before it removes the
   * listener.
   */
  private View returnHomeView;

  @UiThread
  public BuySeasonTickReultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mRLContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'mRLContent'", RelativeLayout.class);
    target.mTVPeriod = Utils.findRequiredViewAsType(source, R.id.tvPeriod, "field 'mTVPeriod'", TextView.class);
    target.mTVLiandou = Utils.findRequiredViewAsType(source, R.id.tvLiandou, "field 'mTVLiandou'", TextView.class);
    target.mTVLiandouUnit = Utils.findRequiredViewAsType(source, R.id.tvLiandouUnit, "field 'mTVLiandouUnit'", TextView.class);
    target.mTVExpire = Utils.findRequiredViewAsType(source, R.id.tvExpire, "field 'mTVExpire'", TextView.class);
    target.mPayPriceTitle = Utils.findRequiredViewAsType(source, R.id.pay_price_title, "field 'mPayPriceTitle'", TextView.class);
    target.mPeriodTitle = Utils.findRequiredViewAsType(source, R.id.period_title, "field 'mPeriodTitle'", TextView.class);
    target.tvPeriodUnit = Utils.findRequiredViewAsType(source, R.id.tvPeriodUnit, "field 'tvPeriodUnit'", TextView.class);
    View view;
    // Looked up once as a plain View and cast afterwards, so the same lookup serves both the field
    // and the click wiring.
    view = Utils.findRequiredView(source, R.id.btn_return_home, "field 'btnReturnHome' and method 'onClickReturnHomePage'");
    target.btnReturnHome = Utils.castView(view, R.id.btn_return_home, "field 'btnReturnHome'", TextView.class);
    returnHomeView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not open the main screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReturnHomePage();
      }
    });
    target.buySuccessTitle = Utils.findRequiredViewAsType(source, R.id.buy_success_title, "field 'buySuccessTitle'", TextView.class);
    target.tvRidingPass = Utils.findRequiredViewAsType(source, R.id.tvRidingPass, "field 'tvRidingPass'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRLContent = null;
    target.mTVPeriod = null;
    target.mTVLiandou = null;
    target.mTVLiandouUnit = null;
    target.mTVExpire = null;
    target.mPayPriceTitle = null;
    target.mPeriodTitle = null;
    target.tvPeriodUnit = null;
    target.btnReturnHome = null;
    target.buySuccessTitle = null;
    target.tvRidingPass = null;

    // Removing the listener stops the view from holding a path back to the activity's click
    // handler.
    returnHomeView.setOnClickListener(null);
    returnHomeView = null;

    // Clearing target makes any later unbind call throw.
    this.target = null;
  }
}
