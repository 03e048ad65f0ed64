/*
 * ButterKnife binding for BuySeasonTicksActivity. The constructor looks up each required view,
 * casts it into the activity's field, and gives the buy button a debouncing listener that calls
 * onClickBuySeasonTicks. unbind reverses this: it nulls the fields, detaches the listener and
 * clears target, so a second call throws IllegalStateException.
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

public class BuySeasonTicksActivity_ViewBinding<T extends BuySeasonTicksActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener after the activity's field has been nulled.
   */
  private View btnBuySeasonTicketView;

  @UiThread
  public BuySeasonTicksActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.buySeasonTicksExplain = Utils.findRequiredViewAsType(source, R.id.buy_season_ticks_explain, "field 'buySeasonTicksExplain'", TextView.class);
    target.buy_season_tips_title = Utils.findRequiredViewAsType(source, R.id.buy_season_tips, "field 'buy_season_tips_title'", TextView.class);
    target.seasonGridView = Utils.findRequiredViewAsType(source, R.id.gv_seasontick, "field 'seasonGridView'", ExpandableHeightGridView.class);
    View view;
    // One lookup serves both the field and the click method; the description names both when the
    // view is missing.
    view = Utils.findRequiredView(source, R.id.btn_buy_seasontick, "field 'btnBuySeasonTicket' and method 'onClickBuySeasonTicks'");
    target.btnBuySeasonTicket = Utils.castView(view, R.id.btn_buy_seasontick, "field 'btnBuySeasonTicket'", TextView.class);
    btnBuySeasonTicketView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBuySeasonTicks();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBalance = null;
    target.buySeasonTicksExplain = null;
    target.buy_season_tips_title = null;
    target.seasonGridView = null;
    target.btnBuySeasonTicket = null;

    btnBuySeasonTicketView.setOnClickListener(null);
    btnBuySeasonTicketView = null;

    this.target = null;
  }
}
