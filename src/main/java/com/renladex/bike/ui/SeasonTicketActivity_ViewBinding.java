/*
 * Binds each annotated view field of SeasonTicketActivity by its resource id and routes confirm
 * button clicks to onClickConfirm. unbind reverses this by clearing the fields and the listener,
 * and it may run only once.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class SeasonTicketActivity_ViewBinding<T extends SeasonTicketActivity> implements Unbinder {
  protected T target;

  /**
   * Kept separately so unbind can still detach the click listener after the target's field has
   * been set to null.
   */
  private View btnConfirmView;

  @UiThread
  public SeasonTicketActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvSmallTitle = Utils.findRequiredViewAsType(source, R.id.tv_small_title, "field 'tvSmallTitle'", TextView.class);
    target.tvTopTitle = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tvTopTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.tvSeasonTicketExpiry = Utils.findRequiredViewAsType(source, R.id.tv_seasonTicketexpiry, "field 'tvSeasonTicketExpiry'", TextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gv_seasontick, "field 'gridView'", ExpandableHeightGridView.class);
    target.buy_season_tips_title = Utils.findRequiredViewAsType(source, R.id.buy_season_tips, "field 'buy_season_tips_title'", TextView.class);
    target.buySeasonTicksExplain = Utils.findRequiredViewAsType(source, R.id.buy_season_ticks_explain, "field 'buySeasonTicksExplain'", TextView.class);
    // The button is looked up once, cast into the field, and given a debouncing listener that
    // filters rapid repeat taps before calling onClickConfirm.
    View view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClickConfirm'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first unbind the target is null, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSmallTitle = null;
    target.tvTopTitle = null;
    target.tvTime = null;
    target.tvBalance = null;
    target.tvSeasonTicketExpiry = null;
    target.gridView = null;
    target.buy_season_tips_title = null;
    target.buySeasonTicksExplain = null;
    target.btnConfirm = null;

    // Removing the listener stops the view from holding a reference back to the activity through
    // the anonymous class.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;

    this.target = null;
  }
}
