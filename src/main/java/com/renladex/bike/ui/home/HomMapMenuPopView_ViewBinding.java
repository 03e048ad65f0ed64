/*
 * Fills HomMapMenuPopView's nine entry fields from the inflated layout by id, and sets them all
 * back to null on unbind. It binds no click handlers, since the view wires its own.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomMapMenuPopView_ViewBinding<T extends HomMapMenuPopView> implements Unbinder {
  protected T target;

  @UiThread
  public HomMapMenuPopView_ViewBinding(T target, View source) {
    this.target = target;

    target.seasonTicket = Utils.findRequiredView(source, R.id.season_ticket, "field 'seasonTicket'");
    target.chargeBike = Utils.findRequiredView(source, R.id.charge_the_bike, "field 'chargeBike'");
    target.chargePhone = Utils.findRequiredView(source, R.id.charge_my_phone, "field 'chargePhone'");
    target.moneyIncorrect = Utils.findRequiredView(source, R.id.money_incorrect, "field 'moneyIncorrect'");
    target.tipoff = Utils.findRequiredView(source, R.id.tipoff, "field 'tipoff'");
    target.failure = Utils.findRequiredView(source, R.id.failure, "field 'failure'");
    target.help = Utils.findRequiredView(source, R.id.help, "field 'help'");
    target.searchLocation = Utils.findRequiredView(source, R.id.searchLocation, "field 'searchLocation'");
    target.feedback = Utils.findRequiredView(source, R.id.feedback, "field 'feedback'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.seasonTicket = null;
    target.chargeBike = null;
    target.chargePhone = null;
    target.moneyIncorrect = null;
    target.tipoff = null;
    target.failure = null;
    target.help = null;
    target.searchLocation = null;
    target.feedback = null;

    // Dropping target makes this binding hold no reference to the view once cleared.
    this.target = null;
  }
}
