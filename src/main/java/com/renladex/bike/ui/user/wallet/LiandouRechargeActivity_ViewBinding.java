/*
 * Connects LiandouRechargeActivity's bound fields to views found by id in the source hierarchy,
 * and routes clicks on the bottom button to onClickBtnBottom. The constructor fills each of the
 * activity's ten @BindView fields. A missing id or a wrong view type makes the lookup throw with a
 * message naming the field. unbind nulls the same fields, removes the click listener from the
 * button view it kept, and clears target, so a second call throws IllegalStateException.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PayView;

public class LiandouRechargeActivity_ViewBinding<T extends LiandouRechargeActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the bottom button view so unbind can still remove its listener after target.btnBottom
   * has been nulled.
   */
  private View view2131296377;

  @UiThread
  public LiandouRechargeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.tvRecharge_warning_tip_bg = Utils.findRequiredView(source, R.id.recharge_warning_tip_bg, "field 'tvRecharge_warning_tip_bg'");
    target.tvRecharge_warning_tip = Utils.findRequiredViewAsType(source, R.id.recharge_warning_tip, "field 'tvRecharge_warning_tip'", TextView.class);
    target.llScrollContent = Utils.findRequiredViewAsType(source, R.id.ll_scroll_content, "field 'llScrollContent'", RelativeLayout.class);
    target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
    target.currency_icon = Utils.findRequiredViewAsType(source, R.id.currency_icon, "field 'currency_icon'", Button.class);
    // Looked up once as a plain View because it serves as both the btnBottom field and the click
    // source. castView then checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    view2131296377 = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling onClickBtnBottom,
    // which helps avoid sending the same recharge twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnBottom(v);
      }
    });
    target.rechargeLimitText = Utils.findRequiredViewAsType(source, R.id.recharge_input_limit, "field 'rechargeLimitText'", TextView.class);
    target.amountInput = Utils.findRequiredViewAsType(source, R.id.amount_input, "field 'amountInput'", EditText.class);
    target.rechargeInstruction = Utils.findRequiredViewAsType(source, R.id.recharge_instruction, "field 'rechargeInstruction'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewSwitcher = null;
    target.tvRecharge_warning_tip_bg = null;
    target.tvRecharge_warning_tip = null;
    target.llScrollContent = null;
    target.payview = null;
    target.currency_icon = null;
    target.btnBottom = null;
    target.rechargeLimitText = null;
    target.amountInput = null;
    target.rechargeInstruction = null;

    // Detaching the listener drops the anonymous class's reference to target held by the view.
    view2131296377.setOnClickListener(null);
    view2131296377 = null;

    this.target = null;
  }
}
